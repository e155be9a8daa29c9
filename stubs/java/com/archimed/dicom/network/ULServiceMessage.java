// Stand-in for the commercial DICOM toolkit com.archimed.dicom.network: ULServiceMessage, a message of the DICOM upper layer (one kind per PDU type).
package com.archimed.dicom.network;

/** A DICOM upper layer message; getMessageType tells which. */
public abstract class ULServiceMessage {

    public static final int A_ASSOCIATE_RQ = 1001;
    public static final int A_ASSOCIATE_AC = 1002;
    public static final int A_ASSOCIATE_RJ = 1003;
    public static final int P_DATA_TF = 1004;
    public static final int A_RELEASE_RQ = 1005;
    public static final int A_RELEASE_RP = 1006;
    public static final int A_ABORT = 1007;

    protected ULServiceMessage() {
    }

    public abstract int getMessageType();
}
