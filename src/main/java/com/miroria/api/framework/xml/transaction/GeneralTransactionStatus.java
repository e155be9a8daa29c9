package com.miroria.api.framework.xml.transaction;

/** The classes that TransactionStatusReport sorts the transaction statuses into. */
public enum GeneralTransactionStatus {
    PENDING,
    COMPLETE,
    COMPLETE_SUCCESS,
    COMPLETE_FAILURE,
    CANCELLED
}
