/*
 * Carries a query's answer back under that query's transaction ID and originating application,
 * holding one AttributeSet per patient found.
 */
package com.miroria.api.framework.xml.transaction;

import java.util.ArrayList;
import java.util.Iterator;

/** The answer to a DataQueryInfo: one AttributeSet for each patient found. */
public class DataQueryResponse implements TransactionAssociation {

    private int transactionId;
    private String originatingApplication;
    private ArrayList<AttributeSet> patients = new ArrayList<AttributeSet>();

    public DataQueryResponse(int transactionId, String originatingApplication) {
        this.transactionId = transactionId;
        this.originatingApplication = originatingApplication;
    }


    /**
     * Iterates the live list in insertion order; removing through the iterator removes the patient
     * from the response.
     */
    public Iterator<AttributeSet> patientIterator() {
        return patients.iterator();
    }

    public int getTransactionId() {
        return transactionId;
    }

    public String getOriginatingApplication() {
        return originatingApplication;
    }
}
