// Stand-in for the commercial DICOM toolkit com.archimed.dicom.network: Reject, the A-ASSOCIATE-RJ that refuses an association.
package com.archimed.dicom.network;

/** Refuses an association request. */
public class Reject extends Response {

    public static final int REJECTED_PERMANENT = 1;
    public static final int REJECTED_TRANSIENT = 2;

    public static final int DICOM_UL_SERVICE_USER = 1;
    public static final int DICOM_UL_SERVICE_PROVIDER_ACSE = 2;
    public static final int DICOM_UL_SERVICE_PROVIDER_PRESENTATION = 3;

    /** reasons given by the service user */
    public static final int NO_REASON_GIVEN = 1;
    public static final int APPLICATION_CONTEXT_NAME_NOT_SUPPORTED = 2;
    public static final int CALLING_AE_TITLE_NOT_RECOGNIZED = 3;
    public static final int CALLED_AE_TITLE_NOT_RECOGNIZED = 7;
    /** reason given by the ACSE provider */
    public static final int PROTOCOL_VERSION_NOT_SUPPORTED = 2;
    /** reasons given by the presentation provider */
    public static final int TEMPORARY_CONGESTION = 1;
    public static final int LOCAL_LIMIT_EXCEEDED = 2;

    private final int result;
    private final int source;
    private final int reason;

    public Reject(int result, int source, int reason) {
        this.result = result;
        this.source = source;
        this.reason = reason;
    }

    public int getResult() {
        return result;
    }

    public int getSource() {
        return source;
    }

    public int getReason() {
        return reason;
    }

    @Override
    public int getMessageType() {
        return A_ASSOCIATE_RJ;
    }

    @Override
    public String toString() {
        return "A-ASSOCIATE-RJ result " + result + ", source " + source + ", reason " + reason;
    }
}
