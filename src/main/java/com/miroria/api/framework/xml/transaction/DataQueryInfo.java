package com.miroria.api.framework.xml.transaction;

import java.util.Date;

/** A query for patient records: the attributes to match and how many records to return. */
public class DataQueryInfo implements TransactionAssociation {

    private int transactionId;
    private String originatingApplication;
    private String machineName;
    private AttributeSet attributes = new AttributeSet();

    /** the filter of the subject that the records are asked for, if any */
    public String whatSubjectFilterId = null;

    /** the greatest number of records to return, if given */
    public String quantity = null;

    public DataQueryInfo(int transactionId, String originatingApplication, String machineName) {
        this.transactionId = transactionId;
        this.originatingApplication = originatingApplication;
        this.machineName = machineName;
    }

    public void setAttribute(String name, String value) {
        attributes.setAttribute(name, value);
    }

    public void setAttribute(String name, Date value) {
        attributes.setAttribute(name, value);
    }

    public AttributeSet getAttributes() {
        return attributes;
    }

    public String getMachineName() {
        return machineName;
    }

    public int getTransactionId() {
        return transactionId;
    }

    public String getOriginatingApplication() {
        return originatingApplication;
    }
}
