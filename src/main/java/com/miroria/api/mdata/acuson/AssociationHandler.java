/*
 * Serves one DICOM association on an accepted socket, in its own thread. It reads the association
 * request and builds a response through ResponsePolicy from two abstract syntaxes and the
 * measurement's pending values. Only an Acknowledge leads on to the message loop, where a C-STORE
 * of the expected SOP class has its data set buffered and passed to the measurement's parser, a
 * C-ECHO is answered, and any other command aborts the association. Every log line goes through
 * the shared measurement's debugPrint, and the socket is closed on every exit path.
 */
package com.miroria.api.mdata.acuson;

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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

class AssociationHandler extends Thread {
    Socket socket;
    String serviceTitle;
    /**
     * The same measurement instance is handed to every handler by ConnectionAcceptor, so parser
     * calls from concurrent associations all reach one object.
     */
    final AcusonSRMeasurement measurement;

    /**
     * Log texts are picked by position: 3 before the request, 2 before the response, 5 on reject,
     * 0 on abort, 4 on an unexpected message, and 1 on an unsupported command.
     */
    private static final String[] messages = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Strings are stored XOR-masked with a five-byte repeating key.
     */
    private static String decode(String value) {
        // Each char is XORed with a key picked by index % 5, so index 7 uses key 34. Because XOR
        // undoes itself, the same routine both masks and unmasks.
        char[] chars = value.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 27;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 34;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning returns the pooled canonical instance of the unmasked text.
        return new String(chars).intern();
    }

    public AssociationHandler(AcusonSRMeasurement measurement, String serviceTitle, Socket socket) {
        this.measurement = measurement;
        this.socket = socket;
        this.serviceTitle = serviceTitle;
    }

    @Override
    public void run() {
        try {
            InputStream inputStream = this.socket.getInputStream();
            OutputStream outputStream = this.socket.getOutputStream();
            AssociationIO io = new AssociationIO(inputStream, outputStream);
            // The first message is cast to Request. Any other type throws ClassCastException,
            // which reaches the Throwable handler and ErrorReport.
            Request request = (Request) io.read();
            this.measurement.debugPrint(messages[3]);
            this.measurement.debugPrint(request);
            int[] abstractSyntaxes = new int[]{4097, AcusonSRMeasurement.sopClassUid};
            ULServiceMessage response = ResponsePolicy.prepareResponse(request, null, null, abstractSyntaxes,
                    AcusonSRMeasurement.pendingValues, false);
            this.measurement.debugPrint(messages[2]);
            this.measurement.debugPrint(response);
            // The response is written before its type is checked, so the peer also receives a
            // Reject or an Abort.
            io.write(response);

            if (response instanceof Reject) {
                this.measurement.debugPrint(messages[5]);
                return;
            }
            if (response instanceof Abort) {
                this.measurement.debugPrint(messages[0]);
                return;
            }
            // Any response type other than the three checked here ends the handler without a log
            // line.
            if (!(response instanceof Acknowledge)) {
                return;
            }

            // The loop runs until a release, a peer abort, a non-DIMSE message, an unsupported
            // command or an exception.
            while (true) {
                ULServiceMessage message = io.read();
                int messageType = message.getMessageType();
                // release request: confirm and end the association
                if (messageType == 1005) {
                    io.write(new ReleaseResponse());
                    return;
                }
                // abort from the peer
                if (messageType == 1007) {
                    return;
                }
                // anything but a DIMSE message ends the association
                if (messageType != 1004) {
                    this.measurement.debugPrint(messages[4]);
                    return;
                }

                Dimse dimse = (Dimse) message;
                Command command = dimse.getCommand();
                Dimse reply;
                switch (command.getCommandType()) {
                    case 1: {
                        // C-STORE: parse the data set when it carries the expected SOP class
                        if (command.getAffectedSOPClass() == AcusonSRMeasurement.sopClassUid) {
                            // The data set is read one byte at a time until -1 and held fully in
                            // memory before parsing.
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            InputStream dataSetInputStream = dimse.getDataSetInputStream();
                            int read;
                            while ((read = dataSetInputStream.read()) != -1) {
                                stream.write(read);
                            }
                            this.measurement.parser.parse(stream.toByteArray());
                        }
                        // A status 0 response is sent for every C-STORE, even when the SOP class
                        // differs and nothing was parsed.
                        Command storeResponse = Command.createCStoreRes(dimse.getCommand(), 0);
                        reply = new Dimse(dimse.getPresentationContextId(), storeResponse, null);
                        break;
                    }
                    case 48: {
                        // C-ECHO
                        Command echoResponse = Command.createCEchoRes(dimse.getCommand(), 0);
                        reply = new Dimse(dimse.getPresentationContextId(), echoResponse, null);
                        break;
                    }
                    default:
                        this.measurement.debugPrint(messages[1]);
                        io.write(new Abort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED));
                        return;
                }

                if (reply != null) {
                    io.write(reply);
                }
            }
        } catch (IOException e) {
            // I/O failures, such as the peer dropping the connection, are only logged by their
            // message.
            this.measurement.debugPrint(e.getMessage());
        } catch (Throwable e) {
            ErrorReport.process(e);
        } finally {
            try {
                // The finally block closes the socket on every path, and close failures are
                // ignored.
                this.socket.close();
            } catch (IOException e) {
            }
        }
    }
}
