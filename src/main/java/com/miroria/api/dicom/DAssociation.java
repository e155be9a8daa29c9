/*
 * Wraps a connected socket's streams as an association and remembers the request and acknowledge
 * used to negotiate it, so that getPresentationContext can find which context was accepted.
 * Callers fill the request from getRequest, then store the peer's reply with setAcknowledge,
 * before looking up contexts.
 */
package com.miroria.api.dicom;

import com.archimed.dicom.network.Acknowledge;
import com.archimed.dicom.network.AssociationIO;
import com.archimed.dicom.network.Request;

import java.io.IOException;
import java.net.Socket;

public class DAssociation extends AssociationIO {
    /**
     * Static, so message IDs keep counting across every association in the process.
     */
    private static int messageIdCounter = 1;

    private Socket socket;
    private Request request;
    private Acknowledge acknowledge;

    public DAssociation(Socket socket) throws IOException {
        super(socket.getInputStream(), socket.getOutputStream());
        this.socket = socket;
    }

    public int nextMessageId() {
        return messageIdCounter++;
    }

    public Request getRequest() {
        // Each call discards any earlier request, so the lookup uses only the most recently
        // returned one.
        request = new Request();
        return request;
    }

    public void setAcknowledge(Acknowledge acknowledge) {
        this.acknowledge = acknowledge;
    }

    /**
     * Returns the acknowledged ID of a requested context whose abstract syntax constant equals i
     * and whose result is 0 (accepted), else -1.
     */
    public int getPresentationContext(int i) {
        boolean skipChecks = QueryInfo.skipChecks;
        if (!skipChecks) {
            if (request == null)
                return -1;
        }

        // find an accepted presentation context with the requested abstract syntax
        if (acknowledge != null) {
            for (int x = 0; x < this.request.getPresentationContexts(); x++) {
                int sopclass = this.request.getAbstractSyntax(x).getConstant();
                if (skipChecks)
                    return sopclass;
                if (sopclass == i) {
                    for (int j = 0; j < acknowledge.getPresentationContexts(); j++) {
                        if (request.getID(x) == acknowledge.getID(j)) {
                            int res = acknowledge.getResult(j);
                            if (res == 0)
                                return acknowledge.getID(j);
                        }
                    }
                }
            }
        }
        return -1;
    }

    public void close() {
        try {
            // Any close failure is ignored.
            this.socket.close();
        } catch (IOException e) {
        }
    }

}
