// Stand-in for the commercial DICOM toolkit com.archimed.dicom.network: Abort, the A-ABORT that breaks off an association.
package com.archimed.dicom.network;

/** Breaks off the association at once. */
public class Abort extends ULServiceMessage {

    /** source: the service user (an application) */
    public static final int DICOM_UL_SERVICE_USER = 0;
    /** source: the service provider (the upper layer) */
    public static final int DICOM_UL_SERVICE_PROVIDER = 2;

    public static final int REASON_NOT_SPECIFIED = 0;
    public static final int UNRECOGNIZED_PDU = 1;
    public static final int UNEXPECTED_PDU = 2;
    public static final int UNRECOGNIZED_PDU_PARAMETER = 4;
    public static final int UNEXPECTED_PDU_PARAMETER = 5;
    public static final int INVALID_PDU_PARAMETER_VALUE = 6;

    private final int source;
    private final int reason;

    public Abort(int source, int reason) {
        this.source = source;
        this.reason = reason;
    }

    public int getSource() {
        return source;
    }

    public int getReason() {
        return reason;
    }

    @Override
    public int getMessageType() {
        return A_ABORT;
    }

    @Override
    public String toString() {
        return "A-ABORT source " + source + ", reason " + reason;
    }
}
