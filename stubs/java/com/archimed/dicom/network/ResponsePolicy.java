// Stand-in for the commercial DICOM toolkit com.archimed.dicom.network: ResponsePolicy, which answers an association request by the AE titles, SOP classes and transfer syntaxes a service takes.
package com.archimed.dicom.network;

import java.util.Arrays;

import com.archimed.dicom.TransferSyntax;
import com.archimed.dicom.UIDEntry;
import com.archimed.dicom.UnknownUIDException;

/** Makes the answer to an association request. */
public final class ResponsePolicy {

    /** The transfer syntaxes whose data sets this toolkit reads, by preference. */
    private static final int[] READABLE = {
        TransferSyntax.ExplicitVRLittleEndian, TransferSyntax.ImplicitVRLittleEndian,
        TransferSyntax.ExplicitVRBigEndian, TransferSyntax.DeflatedExplicitVRLittleEndian
    };

    private ResponsePolicy() {
    }

    /** As the other prepareResponse, with one transfer syntax taken. */
    public static Response prepareResponse(Request request, String calledTitle, String[] callingTitles,
            int[] abstractSyntaxes, int transferSyntax, boolean rejectWhenNoneAccepted) {
        return prepareResponse(request, calledTitle, callingTitles, abstractSyntaxes, new int[] {transferSyntax},
                rejectWhenNoneAccepted);
    }

    /**
     * Answers the request. It is rejected when calledTitle is given and the request calls
     * another AE, or when callingTitles are given and the caller is not among them. Otherwise
     * each presentation context is accepted when its abstract syntax is among abstractSyntaxes
     * (SOPClass constants; null or empty takes any) and one of its transfer syntaxes is among
     * transferSyntaxes (TransferSyntax constants in order of preference; null or empty takes
     * those whose data sets the toolkit reads). With rejectWhenNoneAccepted, a request of which
     * no context is accepted is rejected rather than acknowledged.
     */
    public static Response prepareResponse(Request request, String calledTitle, String[] callingTitles,
            int[] abstractSyntaxes, int[] transferSyntaxes, boolean rejectWhenNoneAccepted) {
        if (calledTitle != null && !calledTitle.trim().equals(request.getCalledTitle().trim())) {
            return new Reject(Reject.REJECTED_PERMANENT, Reject.DICOM_UL_SERVICE_USER,
                    Reject.CALLED_AE_TITLE_NOT_RECOGNIZED);
        }
        if (callingTitles != null) {
            boolean known = false;
            for (String title : callingTitles) {
                known |= title != null && title.trim().equals(request.getCallingTitle().trim());
            }
            if (!known) {
                return new Reject(Reject.REJECTED_PERMANENT, Reject.DICOM_UL_SERVICE_USER,
                        Reject.CALLING_AE_TITLE_NOT_RECOGNIZED);
            }
        }
        int[] taken = transferSyntaxes == null || transferSyntaxes.length == 0 ? READABLE : transferSyntaxes;
        Acknowledge ack = new Acknowledge();
        ack.setCalledTitle(request.getCalledTitle());
        ack.setCallingTitle(request.getCallingTitle());
        int accepted = 0;
        for (Request.Context context : request.contexts) {
            int constant = context.abstractSyntax.getConstant();
            boolean abstractTaken = abstractSyntaxes == null || abstractSyntaxes.length == 0
                    || Arrays.stream(abstractSyntaxes).anyMatch(a -> a == constant);
            UIDEntry chosen = null;
            if (abstractTaken) {
                search:
                for (int ts : taken) {
                    for (UIDEntry offered : context.transferSyntaxes) {
                        if (offered.getConstant() == ts) {
                            chosen = offered;
                            break search;
                        }
                    }
                }
            }
            int result = !abstractTaken ? Acknowledge.ABSTRACT_SYNTAX_NOT_SUPPORTED
                    : chosen == null ? Acknowledge.TRANSFER_SYNTAXES_NOT_SUPPORTED : Acknowledge.ACCEPTANCE;
            if (chosen == null) {
                chosen = context.transferSyntaxes.isEmpty() ? implicit() : context.transferSyntaxes.get(0);
            } else {
                accepted++;
            }
            ack.add(new Acknowledge.Context(context.id, result, chosen));
        }
        if (accepted == 0 && rejectWhenNoneAccepted) {
            return new Reject(Reject.REJECTED_PERMANENT, Reject.DICOM_UL_SERVICE_USER, Reject.NO_REASON_GIVEN);
        }
        return ack;
    }

    private static UIDEntry implicit() {
        try {
            return com.archimed.dicom.UID.getUIDEntry(TransferSyntax.ImplicitVRLittleEndian);
        } catch (UnknownUIDException e) {
            throw new IllegalStateException(e);
        }
    }
}
