package org.almedor.dcb.bean;

import java.util.Date;

/**
 * A receipt of the collection system as the demand, collection and balance view lists it.
 */
public class Receipt {

    private String receiptNumber;
    private Date receiptDate;
    private Character receiptStatus;

    public String getReceiptNumber() { return receiptNumber; }
    public Date getReceiptDate() { return receiptDate; }
    public Character getReceiptStatus() { return receiptStatus; }
}
