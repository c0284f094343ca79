package org.almedor.demand.model;

/**
 * A receipt collected against a demand; the status of a cancelled one.
 */
public final class EgdmCollectedReceipt {

    public static final Character RCPT_CANCEL_STATUS = 'C';

    private EgdmCollectedReceipt() {
    }
}
