// Stand-in for the commercial DICOM toolkit com.archimed.dicom.network: Acknowledge, the A-ASSOCIATE-AC that accepts an association (the result of each presentation context).
package com.archimed.dicom.network;

import java.util.ArrayList;
import java.util.List;

import com.archimed.dicom.UID;
import com.archimed.dicom.UIDEntry;
import com.archimed.dicom.UnknownUIDException;

/**
 * An accepted association: for each presentation context of the request, its ID, the result
 * (0 accepted) and the transfer syntax chosen.
 */
public class Acknowledge extends Response {

    public static final int ACCEPTANCE = 0;
    public static final int USER_REJECTION = 1;
    public static final int NO_REASON = 2;
    public static final int ABSTRACT_SYNTAX_NOT_SUPPORTED = 3;
    public static final int TRANSFER_SYNTAXES_NOT_SUPPORTED = 4;

    static final class Context {
        final int id;
        final int result;
        final UIDEntry transferSyntax;

        Context(int id, int result, UIDEntry transferSyntax) {
            this.id = id;
            this.result = result;
            this.transferSyntax = transferSyntax;
        }
    }

    final List<Context> contexts = new ArrayList<>();

    public Acknowledge() {
    }

    /** Answers presentation context id with the result and the transfer syntax (a TransferSyntax constant). */
    public void addPresentationContext(int id, int result, int transferSyntax) throws UnknownUIDException {
        contexts.add(new Context(id, result, UID.getUIDEntry(transferSyntax)));
    }

    /** The number of presentation contexts answered. */
    public int getPresentationContexts() {
        return contexts.size();
    }

    public int getID(int i) {
        return contexts.get(i).id;
    }

    /** 0 accepted; 1 user rejection, 2 no reason, 3 abstract syntax or 4 transfer syntaxes not supported. */
    public int getResult(int i) {
        return contexts.get(i).result;
    }

    public UIDEntry getTransferSyntax(int i) {
        return contexts.get(i).transferSyntax;
    }

    void add(Context context) {
        contexts.add(context);
    }

    @Override
    public int getMessageType() {
        return A_ASSOCIATE_AC;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("A-ASSOCIATE-AC called " + getCalledTitle() + ", calling "
                + getCallingTitle() + ", max PDU " + getMaxPduSize());
        for (Context c : contexts) {
            s.append("\n  context ").append(c.id).append(": result ").append(c.result);
            if (c.result == ACCEPTANCE) {
                s.append(", ").append(c.transferSyntax.getName());
            }
        }
        return s.toString();
    }
}
