package com.miroria.api.framework.xml.transaction;

/** Asks to cancel a previous transaction, identified by its originating application and ID. */
public class CancelTransaction implements TransactionAssociation {

    private int transactionId = 0;
    private String originatingApplication = null;

    public CancelTransaction(String originatingAppName, int transactionId) {
        this.originatingApplication = originatingAppName;
        this.transactionId = transactionId;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public String getOriginatingApplication() {
        return originatingApplication;
    }
}
