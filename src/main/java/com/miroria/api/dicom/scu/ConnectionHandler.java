/*
 * Serves one accepted socket on its own thread as the accepting side of a DICOM association. It
 * reads an association request, answers it through ResponsePolicy and, once acknowledged, loops
 * over incoming messages. Echo commands get a success reply. Store commands get a success reply,
 * and any data set they carry is given file meta information if it lacks it and is then added to
 * QuerySCU.receivedObjects. The request and the acknowledge from the handshake stay in scope for
 * the message loop, which checks each command's presentation context against both; a release, an
 * unhandled message type or any exception closes the socket and ends the thread.
 */
package com.miroria.api.dicom.scu;

import com.archimed.dicom.DicomObject;
import com.archimed.dicom.Jdt;
import com.archimed.dicom.UID;
import com.archimed.dicom.network.Acknowledge;
import com.archimed.dicom.network.AssociationIO;
import com.archimed.dicom.network.Command;
import com.archimed.dicom.network.Dimse;
import com.archimed.dicom.network.Reject;
import com.archimed.dicom.network.ReleaseResponse;
import com.archimed.dicom.network.Request;
import com.archimed.dicom.network.Response;
import com.archimed.dicom.network.ResponsePolicy;
import com.archimed.dicom.network.ULServiceMessage;
import com.miroria.api.utils.ErrorReport;

import java.io.IOException;
import java.net.Socket;

class ConnectionHandler extends Thread {

    /* Strings are kept XOR-encoded and decoded once when the class loads */
    private static final char[] KEY = {108, 75, 15, 118, 24};
    /**
     * Both entries are built when the class initialises: index 0 prefixes the log line for a
     * rejected association and index 1 is the report text for a command on an unmatched context.
     */
    private static final String[] STRINGS = {decode(""), decode("")};

    final ConnectionListener listener;
    Socket socket;

    ConnectionHandler(ConnectionListener listener, Socket socket) {
        this.listener = listener;
        this.socket = socket;
    }

    /**
     * Character i is combined with KEY[i % KEY.length], so the five-character key repeats (the
     * sixth character reuses KEY[0]); applying the same operation twice gives back the input, and
     * the result is interned.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ KEY[i % KEY.length]);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // The outer loop repeats only when the response is neither a Reject nor an Acknowledge;
        // every other path returns or ends in the catch.
        while (true) {
            try {
                // Each pass wraps the same socket streams in a new AssociationIO.
                AssociationIO io = new AssociationIO(socket.getInputStream(), socket.getOutputStream());
                Request req = (Request) io.read();

                Response resp = ResponsePolicy.prepareResponse(req, null, null, new int[]{}, new int[]{}, false);
                // The response is written before its type is checked, so a rejected peer receives
                // the reject before the socket closes.
                io.write(resp);
                if (resp instanceof Reject) {
                    System.err.println(STRINGS[0] + resp.toString());
                    socket.close();
                    return;
                }

                /* anything but an acknowledge: wait for the next request */
                if (!(resp instanceof Acknowledge)) {
                    continue;
                }

                // The IDs, results and transfer syntaxes of the acknowledge's presentation
                // contexts are matched against the original request for each command below.
                Acknowledge assoc = (Acknowledge) resp;
                while (true) {
                    boolean known = false;
                    // Each message is read from the same association; a failure here goes to the
                    // outer catch, which closes the socket.
                    ULServiceMessage m = io.read();
                    int messType = m.getMessageType();

                    /* a release request? */
                    if (messType == 1005) {
                        /* respond a confirmation */
                        io.write(new ReleaseResponse());
                        socket.close();
                        return;
                    }

                    // Type 1007 closes the socket without sending any reply.
                    if (messType == 1007) {
                        socket.close();
                        return;
                    }

                    if (messType == 1004) {
                        /* get the actual dimse */
                        Dimse doo = (Dimse) m;

                        /* get the actual command */
                        Command cmd = doo.getCommand();
                        int commandType = cmd.getCommandType();
                        // The affected SOP class is turned into its UID string so it can be
                        // compared with the request's abstract syntaxes.
                        String uidString = UID.getUIDEntry(cmd.getAffectedSOPClass()).getValue();
                        /* default transfer syntax constant */
                        int transfer = 8193;

                        /* We must checking if the SOPClass has been acknowledged in the presentation */
                        int itemID = doo.getPresentationContextId();
                        // A match needs three things: the request's context i names the same
                        // abstract syntax, the acknowledge has an entry j with the same ID and
                        // result 0, and that ID is the context the command arrived on; for
                        // example, request context 3 for this class, accepted as ID 3 with result
                        // 0 and a command on context 3, takes its transfer syntax from entry j,
                        // and the labelled break leaves both loops at that first match.
                        search:
                        for (int i = 0; i < req.getPresentationContexts(); i++) {
                            if ((req.getAbstractSyntax(i).getValue()).equals(uidString)) {
                                for (int j = 0; j < assoc.getPresentationContexts(); j++) {
                                    if ((req.getID(i) == assoc.getID(j)) && (assoc.getResult(j) == 0) && (assoc.getID(j) == itemID)) {
                                        transfer = assoc.getTransferSyntax(j).getConstant();
                                        known = true;
                                        break search;
                                    }
                                }
                            }
                        }

                        // An unmatched command is only reported; processing continues with the
                        // default transfer constant.
                        if (!known) {
                            ErrorReport.write(STRINGS[1]);
                        }

                        /* C-ECHO request */
                        if (commandType == 48) {

                            /* Create a command */
                            Command resc = Command.createCEchoRes(cmd, 0);

                            /* And create a dimse */
                            Dimse rsd = new Dimse(doo.getPresentationContextId(), resc, null);

                            /* Send the dimse */
                            io.write(rsd);
                        /* C-STORE request */
                        } else if (commandType == 1) {
                            // ds stays null when the command carries no data or reading it throws;
                            // the store is then still answered with status 0, but nothing is kept.
                            DicomObject ds = null;
                            if (cmd.hasData()) {
                                try {
                                    ds = doo.getDataSet();
                                } catch (Exception e) {
                                    ErrorReport.process(e);
                                    ds = null;
                                }
                            }

                            Command resc = Command.createCStoreRes(cmd, 0);
                            Dimse rsd = new Dimse(doo.getPresentationContextId(), resc, null);

                            // The reply goes out before the data set is processed, so an exception
                            // while building meta information happens after the peer already has
                            // its response.
                            io.write(rsd);
                            if (ds != null) {
                                DicomObject fmi = ds.getFileMetaInformation();
                                if (fmi != null) {
                                    transfer = UID.getUIDEntry(fmi.getS(31)).getConstant();
                                } else {
                                    /* build file meta information for the received data set */
                                    fmi = new DicomObject();
                                    // With no existing meta information, a new one is filled from
                                    // the negotiated transfer constant, two fixed bytes, two
                                    // values copied from the data set, and the toolkit's
                                    // implementation name and class UID, then attached to the data
                                    // set.
                                    fmi.set(31, UID.getUIDEntry(transfer).getValue());
                                    fmi.set(28, new byte[]{0x00, 0x01}, 0);
                                    fmi.set(29, ds.get(62), 0);
                                    fmi.set(30, ds.get(63), 0);
                                    fmi.set(33, Jdt.getImplementationVersionName());
                                    fmi.set(32, Jdt.getImplementationClassUID());
                                    ds.setFileMetaInformation(fmi);
                                }
                                // receivedObjects is a static member of QuerySCU, so every handler
                                // thread adds to the same collection.
                                QuerySCU.receivedObjects.add(ds);
                            }
                        }
                    } else {
                        // Any message type other than 1004, 1005 or 1007 ends the association by
                        // closing the socket.
                        socket.close();
                        return;
                    }
                }
            } catch (Exception e) {
                // After any exception the error is reported, the socket is closed and the thread
                // ends; a failure while closing is reported as well.
                ErrorReport.process(e);
                try {
                    socket.close();
                } catch (IOException ex) {
                    ErrorReport.process(ex);
                }
                return;
            }
        }
    }
}
