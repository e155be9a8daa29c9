package com.miroria.api.framework.xml.transaction;

/**
 * Holds a status query of a previous transaction, identified by its originating application and transaction ID.
 */
public class TransactionStatusQuery implements TransactionAssociation {
	
    /**
     * Constructs a new status query with a given unique transaction ID.
     *
     * @param originatingAppName the name of the originating application.
     * @param transactionId the unique transaction ID.
     */
    public TransactionStatusQuery(String originatingAppName, int transactionId) {
        this.originatingApplication = originatingAppName;
        this.transactionId = transactionId;
    }

    private int transactionId = 0;
    private String originatingApplication = null;
    
    public int getTransactionId () {
        return this.transactionId;
    }
    
    /* (non-Javadoc)
     * @see com.miroria.api.framework.xml.transaction.TransactionAssociation#getOriginatingApplication()
     */
    public String getOriginatingApplication() {
        return this.originatingApplication;
    }
    
}
