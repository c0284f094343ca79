/*
 * Form object for a connection search; the three text criteria have bean accessors while the draw
 * counter does not.
 */
package org.almedor.stms.elasticsearch.entity;

/**
 * The fields of a sewerage connection search.
 */
public class SewerageConnSearchRequest {

    private String consumerNumber;
    private String applicantName;
    private String mobileNumber;
    private int draw;

    public String getConsumerNumber() { return consumerNumber; }
    public void setConsumerNumber(final String consumerNumber) { this.consumerNumber = consumerNumber; }
    public String getApplicantName() { return applicantName; }
    public void setApplicantName(final String applicantName) { this.applicantName = applicantName; }
    public String getMobileNumber() { return mobileNumber; }
    public void setMobileNumber(final String mobileNumber) { this.mobileNumber = mobileNumber; }

    /**
     * draw() does not follow the JavaBeans getter pattern, and draw has no setter here.
     */
    public int draw() {
        return draw;
    }
}
