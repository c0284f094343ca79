/*
 * Holds the filter fields of a water connection search along with the data table's draw counter
 * and paging window. All of these are read and written through plain getters and setters.
 */
package org.almedor.wtms.entity.es;

/**
 * The fields of a water connection search and the data table's paging.
 */
public class ConnectionSearchRequest {

    private String consumerCode;
    private String applicantName;
    private String mobileNumber;
    private String emailAddress;
    private String sewerageIdentifier;
    /**
     * Draw is the table request's counter, returned unchanged by both getDraw() and draw().
     */
    private int draw;
    private int start;
    /**
     * Page size, which stays 10 unless set. For example, start 20 with length 10 describes the
     * third page of ten rows.
     */
    private int length = 10;

    public String getConsumerCode() { return consumerCode; }
    public void setConsumerCode(final String consumerCode) { this.consumerCode = consumerCode; }
    public String getApplicantName() { return applicantName; }
    public void setApplicantName(final String applicantName) { this.applicantName = applicantName; }
    public String getMobileNumber() { return mobileNumber; }
    public void setMobileNumber(final String mobileNumber) { this.mobileNumber = mobileNumber; }
    public String getEmailAddress() { return emailAddress; }
    public void setEmailAddress(final String emailAddress) { this.emailAddress = emailAddress; }
    public String getSewerageIdentifier() { return sewerageIdentifier; }
    public void setSewerageIdentifier(final String sewerageIdentifier) { this.sewerageIdentifier = sewerageIdentifier; }
    public int getDraw() { return draw; }
    public void setDraw(final int draw) { this.draw = draw; }
    public int getStart() { return start; }
    public void setStart(final int start) { this.start = start; }
    public int getLength() { return length; }
    public void setLength(final int length) { this.length = length; }

    /**
     * Returns the same field as getDraw().
     */
    public int draw() {
        return draw;
    }
}
