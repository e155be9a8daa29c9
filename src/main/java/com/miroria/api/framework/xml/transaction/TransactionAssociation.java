package com.miroria.api.framework.xml.transaction;

/**
 * A message that belongs to a transaction: the application that started it and its ID.
 */
public interface TransactionAssociation {

    String getOriginatingApplication();

    int getTransactionId();
}
