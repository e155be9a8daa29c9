package com.miroria.api.framework.xml.transaction;

import com.miroria.api.utils.SDate;

/**
 * Summary of the status of a previous transaction identified by a transaction ID.  This object encapsulates the
 * status of the previously completed transaction and provides optional status messages.
 *
 */
public class TransactionStatusReport implements TransactionAssociation {
    private final int transactionId;
    private final String originatingApp;
    private TransactionStatus currentStatus = TransactionStatus.TRANSACTION_PENDING;
    private SDate timestamp = null;
    private String statusMessage = null;

    /**
     * Determines whether a given transaction status can be qualified with a given general status.
     *
     * @param status the status in question.
     * @param general the general status being canvassed.
     * @return {@code true} if the status can be generalized with the general status, {@code false} otherwise.
     */
    public static boolean canGeneralizeStatusAs(TransactionStatus status, GeneralTransactionStatus general) {
        boolean ret = false;

        // For general completion
        if ( general == GeneralTransactionStatus.COMPLETE ) {
            if ( status == TransactionStatus.TRANSACTION_COMPLETE ) ret = true;
            else if ( status == TransactionStatus.TRANSACTION_PARTIAL_COMPLETE ) ret = true;
            else if ( status == TransactionStatus.TRANSACTION_FAILED ) ret = true;
            else if ( status == TransactionStatus.TRANSACTION_LOST ) ret = true;
            else if ( status == TransactionStatus.TRANSACTION_INVALIDATED ) ret = true;
            else if ( status == TransactionStatus.TRANSACTION_ERROR ) ret = true;
            else if ( status == TransactionStatus.TRANSACTION_COMPLETE_DUPLICATE_REQUEST_NOT_ACTIONED ) ret = true;
            else if ( status == TransactionStatus.TRANSACTION_MODIFICATION_FAILED ) ret = true;
            else if ( status == TransactionStatus.TRANSACTION_CANCELLED ) ret = true;
            else if ( status == TransactionStatus.TRANSACTION_PARTIAL_CANCELLED ) ret = true;
        }

        if ( general == GeneralTransactionStatus.COMPLETE_SUCCESS ) {
            if ( status == TransactionStatus.TRANSACTION_COMPLETE ) ret = true;
            else if ( status == TransactionStatus.TRANSACTION_PARTIAL_COMPLETE ) ret = true;
        }

        if ( general == GeneralTransactionStatus.COMPLETE_FAILURE ) {
            if ( status == TransactionStatus.TRANSACTION_FAILED ) ret = true;
            else if ( status == TransactionStatus.TRANSACTION_COMPLETE_DUPLICATE_REQUEST_NOT_ACTIONED ) ret = true;
            else if ( status == TransactionStatus.TRANSACTION_LOST ) ret = true;
        }

        if ( general == GeneralTransactionStatus.CANCELLED ) {
            if ( status == TransactionStatus.TRANSACTION_CANCELLED ) ret = true;
            else if ( status == TransactionStatus.TRANSACTION_INVALIDATED ) ret = true;
            else if ( status == TransactionStatus.TRANSACTION_PARTIAL_CANCELLED ) ret = true;
        }

        if ( general == GeneralTransactionStatus.PENDING ) {
            if ( status == TransactionStatus.NO_SUCH_TRANSACTION ) ret = false;
            else if ( status == TransactionStatus.TRANSACTION_ERROR ) ret = false;
            else if ( status == TransactionStatus.TRANSACTION_LOST ) ret = false;
            else if ( status == TransactionStatus.TRANSACTION_CANCELLED ) ret = false;
            else if ( status == TransactionStatus.TRANSACTION_INVALIDATED ) ret = false;
            else if ( status == TransactionStatus.UNKNOWN_ERROR ) ret = false;
            else ret = ! canGeneralizeStatusAs ( status, GeneralTransactionStatus.COMPLETE );
        }

        return ret;
    }

    /**
     * Constructs a report encapsulating the status of a transaction.
     *
     * @param transactionId the unique transaction ID.
     * @param originatingApp the name of the origination application.
     * @param currentStatus the transaction status.
     * @param statusMessage an optional message commenting on the status.
     * @param timestamp the time the status existed.
     */
    public TransactionStatusReport(int transactionId, String originatingApp, TransactionStatus currentStatus, String statusMessage, SDate timestamp ) {
    	this.transactionId = transactionId;
    	this.originatingApp = originatingApp;
    	this.currentStatus = currentStatus;
        this.timestamp = timestamp;
    	if ( statusMessage != null && statusMessage.length() > 0 )
    		this.statusMessage = statusMessage;
    }

    /**
     * Retrieves the current status of the previous transaction.
     *
     * @return the status of this transaction.
     */
    public TransactionStatus getCurrentStatus () { return this.currentStatus; }

    /**
     * Retrieves an optional status message qualifying the status of the previous transaction.
     *
     * @return a status message, or empty string ("") if no status message is set.
     */
    public String getStatusMessage () { return ( this.statusMessage != null ) ? this.statusMessage : ""; }

    public String toString () {
        StringBuffer ret = new StringBuffer ( 200 );
        if ( this.timestamp == null ) {
            ret.append(stringTable[0]);
            ret.append(stringTable[2]).append(transactionId).append(' ').append(currentStatus.toString());
        }
        else
            ret.append(timestamp.toString(stringTable[1])).
            append(stringTable[2]).append(transactionId).append(' ').append(currentStatus.toString());
        return ret.toString();
    }

    /* (non-Javadoc)
     * @see com.miroria.api.framework.xml.transaction.TransactionAssociation#getOriginatingApplication()
     */
    public String getOriginatingApplication() {
        return this.originatingApp;
    }
    
    public int getTransactionId () { return this.transactionId; }

    /**
     * Sets the current status of this transaction.
     *
     * @param status the new current status of this transaction.
     */
    public void setCurrentStatus (TransactionStatus status) { this.currentStatus = status; }

    /**
     * Retrieves the status timestamp.
     *
     * @return the status timestamp.
     */
    public SDate getTimestamp () {
        return this.timestamp;
    }
    private static final String[] stringTable;
    // Decodes the XOR-encoded string table, one entry per state
    static {
        String[] out = new String[3];
        String[] target = out;
        int i = 0;
        String newString = "";
        int state = -1;
        decode: while (true) {
            int currentState = state;
            char[] chars = newString.toCharArray();
            int length = chars.length;
            int position = 0;
            int remaining = length;
            char[] buffer = chars;
            int pass;
            if (length == 1) {
                pass = 0;
            } else {
                pass = 1;
            }
            while (true) {
                if (pass == 0) {
                    char[] work = buffer;
                    int offset = position;
                    while (true) {
                        char c = work[offset];
                        int key;
                        switch (position % 5) {
                            case 0:
                                key = 52;
                                break;
                            case 1:
                                key = 42;
                                break;
                            case 2:
                                key = 53;
                                break;
                            case 3:
                                key = 94;
                                break;
                            default:
                                key = 10;
                                break;
                        }
                        work[offset] = (char) (c ^ key);
                        position++;
                        if (remaining != 0) {
                            break;
                        }
                        work = buffer;
                        offset = remaining;
                    }
                    pass = 1;
                    continue;
                }
                if (remaining <= position) {
                    String decoded = new String(buffer).intern();
                    switch (currentState) {
                        case 0:
                            target[i] = decoded;
                            target = out;
                            i = 2;
                            newString = "";
                            state = 1;
                            continue decode;
                        case 1:
                            target[i] = decoded;
                            stringTable = out;
                            break decode;
                        default:
                            target[i] = decoded;
                            target = out;
                            i = 1;
                            newString = "";
                            state = 0;
                            continue decode;
                    }
                }
                pass = 0;
            }
        }
    }



}
