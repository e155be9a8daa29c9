// Stand-in for the commercial DICOM toolkit com.archimed.dicom.network: Request, the A-ASSOCIATE-RQ that asks for an association (AE titles, presentation contexts).
package com.archimed.dicom.network;

import java.util.ArrayList;
import java.util.List;

import com.archimed.dicom.UID;
import com.archimed.dicom.UIDEntry;
import com.archimed.dicom.UnknownUIDException;

/**
 * An association request: the called and calling AE titles and the presentation contexts
 * proposed, each an abstract syntax (a SOP class) with the transfer syntaxes offered for it.
 */
public class Request extends AssociateMessage {

    static final class Context {
        final int id;
        final UIDEntry abstractSyntax;
        final List<UIDEntry> transferSyntaxes = new ArrayList<>();

        Context(int id, UIDEntry abstractSyntax) {
            this.id = id;
            this.abstractSyntax = abstractSyntax;
        }
    }

    final List<Context> contexts = new ArrayList<>();

    public Request() {
    }

    /**
     * Proposes a presentation context: the abstract syntax (a SOPClass constant) with the
     * transfer syntaxes offered (TransferSyntax constants). Returns its ID (1, 3, 5 ...).
     */
    public int addPresentationContext(int abstractSyntax, int[] transferSyntaxes) throws UnknownUIDException {
        if (transferSyntaxes == null || transferSyntaxes.length == 0) {
            throw new IllegalArgumentException("a presentation context needs a transfer syntax");
        }
        int id = contexts.isEmpty() ? 1 : contexts.get(contexts.size() - 1).id + 2;
        if (id > 255) {
            throw new IllegalStateException("an association takes at most 128 presentation contexts");
        }
        Context context = new Context(id, UID.getUIDEntry(abstractSyntax));
        for (int ts : transferSyntaxes) {
            context.transferSyntaxes.add(UID.getUIDEntry(ts));
        }
        contexts.add(context);
        return id;
    }

    /** The number of presentation contexts. */
    public int getPresentationContexts() {
        return contexts.size();
    }

    /** The ID of presentation context i. */
    public int getID(int i) {
        return contexts.get(i).id;
    }

    public UIDEntry getAbstractSyntax(int i) {
        return contexts.get(i).abstractSyntax;
    }

    /** The number of transfer syntaxes proposed in presentation context i. */
    public int getTransferSyntaxes(int i) {
        return contexts.get(i).transferSyntaxes.size();
    }

    public UIDEntry getTransferSyntax(int i, int j) {
        return contexts.get(i).transferSyntaxes.get(j);
    }

    void add(Context context) {
        contexts.add(context);
    }

    @Override
    public int getMessageType() {
        return A_ASSOCIATE_RQ;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("A-ASSOCIATE-RQ called " + getCalledTitle() + ", calling " + getCallingTitle()
                + ", max PDU " + getMaxPduSize() + ", implementation " + getImplementationClassUID());
        for (Context c : contexts) {
            s.append("\n  context ").append(c.id).append(": ").append(c.abstractSyntax.getName()).append(" [");
            for (int j = 0; j < c.transferSyntaxes.size(); j++) {
                s.append(j > 0 ? ", " : "").append(c.transferSyntaxes.get(j).getName());
            }
            s.append(']');
        }
        return s.toString();
    }
}
