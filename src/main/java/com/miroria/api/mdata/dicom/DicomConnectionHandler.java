/*
 * Serves one DICOM network association on its own thread. It reads the association request,
 * answers it through ResponsePolicy, and, once the association is acknowledged, loops over
 * incoming messages until a release, an abort or an unhandled message arrives. Echo requests are
 * answered with status 0. For store requests, the data set goes to the owner's parser, the owner
 * dumps the result, and a store response with status 0 follows. Logging goes through the owner,
 * and the socket is closed on every exit path.
 */
package com.miroria.api.mdata.dicom;

import com.archimed.dicom.network.Abort;
import com.archimed.dicom.network.Acknowledge;
import com.archimed.dicom.network.AssociationIO;
import com.archimed.dicom.network.Command;
import com.archimed.dicom.network.Dimse;
import com.archimed.dicom.network.Reject;
import com.archimed.dicom.network.ReleaseResponse;
import com.archimed.dicom.network.Request;
import com.archimed.dicom.network.ResponsePolicy;
import com.archimed.dicom.network.ULServiceMessage;
import com.miroria.api.utils.ErrorReport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class DicomConnectionHandler extends Thread {
    final SRMeasurement owner;
    Socket socket;
    String peerName;
    
    public DicomConnectionHandler(SRMeasurement owner, String peerName, Socket socket) {
        this.owner = owner;
        this.socket = socket;
        this.peerName = peerName;
    }
    
    @Override
    public void run() {
        InputStream is;
        OutputStream os;
        AssociationIO aio;
        ULServiceMessage response;
        Dimse dimse;
        Command command;
        Request request;
        
        try {
            is = socket.getInputStream();
            os = socket.getOutputStream();
            
            aio = new AssociationIO(is, os);
            
            // The first unit read must be the association request. Anything else fails the cast
            // and lands in the Throwable handler, which still closes the socket.
            request = (Request) aio.read();
            
            owner.log(lookupStrings[1]);
            owner.log(request);
        
            // The int array and the single int are passed to ResponsePolicy unchanged. The
            // response it builds is written to the peer before its type is checked below, so a
            // reject or abort is also sent.
            response = ResponsePolicy.prepareResponse(request,
                    null,
                    null,
                    new int[]{
                            4097,
                            4168,
                            4167
                    },
                    8193,
                    false
            );
        
            owner.log(lookupStrings[3]);
            owner.log(response);
        
            aio.write(response);
        
            // Only an Acknowledge opens the message loop. A reject or abort is logged, and any
            // other response type ends the thread without logging.
            if (response instanceof Reject) {
                owner.log(lookupStrings[2]);
                return;
            } else if (response instanceof Abort) {
                owner.log(lookupStrings[5]);
                return;
            } else if (!(response instanceof Acknowledge)) {
                return;
            }
        
            // Each pass reads one message and then either returns, which ends the association and
            // closes the socket in finally, or answers a DIMSE request and reads again.
            while (true) {
                response = aio.read();
            
                switch (response.getMessageType()) {
                    // release request: confirm and end the association
                    case 1005:
                        aio.write(new ReleaseResponse());
                        return;

                    // Message type 1007 ends the loop without writing anything back.
                    case 1007:
                        return;

                    // This default label sits before case 1004, but Java matches labels by value,
                    // so it still only takes message types other than 1005, 1007 and 1004.
                    default:
                        owner.log(lookupStrings[4]);
                        return;

                    case 1004:
                        dimse = (Dimse) response;
                        command = dimse.getCommand();
                        switch (command.getCommandType()) {
                        
                            // Any command other than echo or store gets an abort from the service
                            // user with no stated reason, and the thread ends.
                            default:
                                owner.log(lookupStrings[0]);
                                aio.write(new Abort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED));
                                return;
                                
                            // C-ECHO request
                            case 48:
                                command = Command.createCEchoRes(dimse.getCommand(), 0);
                                response = new Dimse(dimse.getPresentationContextId(), command, null);
                                break;
                                
                            // C-STORE request
                            case 1:
                                // The data set is parsed into the owner's shared parser before the
                                // response is built. A parse failure therefore escapes to the
                                // Throwable handler, and no store response is sent.
                                owner.parser.parse(dimse.getDataSet());
                                owner.dump();
                                
                                command = Command.createCStoreRes(dimse.getCommand(), 0);
                                response = new Dimse(dimse.getPresentationContextId(), command, null);
                                break;
                        }
                    
                        if (response != null) {
                            aio.write(response);
                        }
                        break;
                        
                }
            }
        }
        
        catch (IOException e) {
            // I/O failures, including the peer dropping the connection mid-read, are logged by
            // message only. Every other throwable goes to ErrorReport.
            owner.log(e.getMessage());
        } catch (Throwable throwable) {
            ErrorReport.process(throwable);
        } finally {
            // Closing runs on every return and exception. A failure to close is ignored because
            // the thread is ending anyway.
            try {
                socket.close();
            } catch (IOException ex) {
            }
        }
    }
    
    /**
     * Log messages, picked by position and filled once by the static block below.
     */
    private static final String[] lookupStrings;
    
    // strings are stored XOR-masked and decoded once at class load
    static {
        String[] strings = new String[6];
        String s, t;
        char chars[];
        char ch;
        int len, cipherIndex;
        byte masks[] = new byte[]{17, 90, 115, 16, 9};
        
        s = "";
        // Each pass decodes the current s into slot cipherIndex and then picks the next s from the
        // switch. Slot 0 therefore comes from the initial s, and slot k from the case k-1 branch.
        // Character i is XORed with masks[i % 5], so position 7 uses masks[2].
        for (cipherIndex = 0; cipherIndex < strings.length; cipherIndex++) {
            chars = s.toCharArray();
            len = chars.length;
            for (int i = 0; i < len; i++) {
                ch = chars[i];
                ch ^= masks[i % masks.length];
                chars[i] = ch;
            }
            t = new String(chars);
            strings[cipherIndex] = t.intern();
            
            switch (cipherIndex) {
                default:
                    s = "";
                    break;
                case 0:
                    s = "";
                    break;
                case 1:
                    s = "";
                    break;
                case 2:
                    s = "";
                    break;
                case 3:
                    s = "";
                    break;
                case 4:
                    s = "";
                    break;
            }
        }
        lookupStrings = strings;
    }
}
