// Stand-in for the commercial DICOM toolkit com.archimed.dicom.network: AssociationIO, which reads and writes the DICOM upper layer PDUs of an association over a pair of streams.
package com.archimed.dicom.network;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.archimed.dicom.TransferSyntax;
import com.archimed.dicom.UID;
import com.archimed.dicom.UIDEntry;

/**
 * One side of an association (PS 3.8): read gives the next message the peer sent, write sends
 * one. Messages are A-ASSOCIATE-RQ (Request), -AC (Acknowledge), -RJ (Reject), P-DATA-TF (a whole
 * Dimse, its fragments joined), A-RELEASE-RQ/-RP and A-ABORT. It keeps the presentation contexts
 * that the association accepted, to code and decode data sets in their transfer syntaxes, and
 * splits what it sends to fit the peer's maximum PDU length.
 */
public class AssociationIO {

    private static final String APPLICATION_CONTEXT = "1.2.840.10008.3.1.1.1";
    private static final int DEFAULT_PDU = 16384;

    private final DataInputStream in;
    private final OutputStream out;
    /** accepted presentation context ID -> transfer syntax constant */
    private final Map<Integer, Integer> accepted = new HashMap<>();
    private int peerMaxPdu = DEFAULT_PDU;
    /** P-DATA values read but not yet used */
    private final Deque<Pdv> pending = new ArrayDeque<>();

    private static final class Pdv {
        final int contextId;
        final boolean command;
        final boolean last;
        final byte[] data;

        Pdv(int contextId, int header, byte[] data) {
            this.contextId = contextId;
            this.command = (header & 1) != 0;
            this.last = (header & 2) != 0;
            this.data = data;
        }
    }

    public AssociationIO(InputStream in, OutputStream out) {
        this.in = new DataInputStream(in);
        this.out = new BufferedOutputStream(out, 65536);
    }

    // =====================================================================
    // reading

    /** The next message from the peer. */
    public ULServiceMessage read() throws IOException {
        if (!pending.isEmpty()) {
            return readDimse();
        }
        int type = in.read();
        if (type < 0) {
            throw new EOFException("the peer closed the connection");
        }
        in.readUnsignedByte();
        long length = in.readInt() & 0xffffffffL;
        if (length > 64L * 1024 * 1024) {
            throw new IOException("PDU of " + length + " bytes refused");
        }
        byte[] body = new byte[(int) length];
        in.readFully(body);
        switch (type) {
            case 0x01:
                return parseRequest(body);
            case 0x02:
                return parseAcknowledge(body);
            case 0x03:
                return new Reject(body[1] & 0xff, body[2] & 0xff, body[3] & 0xff);
            case 0x04:
                queue(body);
                return readDimse();
            case 0x05:
                return new ReleaseRequest();
            case 0x06:
                return new ReleaseResponse();
            case 0x07:
                return new Abort(body[2] & 0xff, body[3] & 0xff);
            default:
                throw new IOException(String.format("unknown PDU type 0x%02X", type));
        }
    }

    private void queue(byte[] body) throws IOException {
        int pos = 0;
        while (pos + 6 <= body.length) {
            int length = (int) number(body, pos, 4);
            if (length < 2 || pos + 4 + length > body.length) {
                throw new IOException("malformed P-DATA-TF PDU");
            }
            byte[] data = new byte[length - 2];
            System.arraycopy(body, pos + 6, data, 0, data.length);
            pending.add(new Pdv(body[pos + 4] & 0xff, body[pos + 5] & 0xff, data));
            pos += 4 + length;
        }
    }

    /** The next P-DATA value, reading further P-DATA-TF PDUs as needed. */
    private Pdv nextPdv() throws IOException {
        while (pending.isEmpty()) {
            int type = in.read();
            if (type < 0) {
                throw new EOFException("the peer closed the connection inside a DIMSE message");
            }
            in.readUnsignedByte();
            long length = in.readInt() & 0xffffffffL;
            byte[] body = new byte[(int) length];
            in.readFully(body);
            if (type != 0x04) {
                throw new IOException(String.format("PDU type 0x%02X inside a DIMSE message", type));
            }
            queue(body);
        }
        return pending.poll();
    }

    private Dimse readDimse() throws IOException {
        ByteArrayOutputStream commandBytes = new ByteArrayOutputStream();
        int contextId;
        while (true) {
            Pdv pdv = nextPdv();
            if (!pdv.command) {
                throw new IOException("data set fragment where a command belongs");
            }
            contextId = pdv.contextId;
            commandBytes.write(pdv.data, 0, pdv.data.length);
            if (pdv.last) {
                break;
            }
        }
        Command command = new Command();
        try {
            command.readDataSet(new java.io.ByteArrayInputStream(commandBytes.toByteArray()),
                    TransferSyntax.ImplicitVRLittleEndian);
        } catch (DicomException e) {
            throw new IOException("malformed DIMSE command: " + e.getMessage(), e);
        }
        if (!command.hasData()) {
            return new Dimse(contextId, command, null, 0);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        while (true) {
            Pdv pdv = nextPdv();
            if (pdv.command) {
                throw new IOException("command fragment where the data set belongs");
            }
            data.write(pdv.data, 0, pdv.data.length);
            if (pdv.last) {
                break;
            }
        }
        Integer syntax = accepted.get(contextId);
        return new Dimse(contextId, command, data.toByteArray(),
                syntax == null ? TransferSyntax.ImplicitVRLittleEndian : syntax);
    }

    /** Reads an item of an A-ASSOCIATE PDU other than the user information. */
    private interface ItemReader {
        void read(int type, int start, int length) throws IOException;
    }

    /** Reads the AE titles and the items of an A-ASSOCIATE PDU into the message; items but the user information go to the reader. */
    private <M extends AssociateMessage> M parseAssociate(byte[] body, M message, ItemReader items) throws IOException {
        message.setCalledTitle(title(body, 4));
        message.setCallingTitle(title(body, 20));
        int pos = 68;
        while (pos + 4 <= body.length) {
            int type = body[pos] & 0xff;
            int length = (int) number(body, pos + 2, 2);
            int start = pos + 4;
            if (type == 0x50) {
                String[] implementation = new String[2];
                int max = userInformation(body, start, length, implementation);
                message.setMaxPduSize(max);
                message.setImplementation(implementation[0], implementation[1]);
                peerMaxPdu = max;
            } else {
                items.read(type, start, length);
            }
            pos = start + length;
        }
        return message;
    }

    private Request parseRequest(byte[] body) throws IOException {
        Request request = new Request();
        return parseAssociate(body, request, (type, start, length) -> {
            if (type == 0x20) {
                Request.Context context = null;
                int id = body[start] & 0xff;
                int sub = start + 4;
                while (sub + 4 <= start + length) {
                    int subType = body[sub] & 0xff;
                    int subLength = (int) number(body, sub + 2, 2);
                    String uid = uid(body, sub + 4, subLength);
                    if (subType == 0x30) {
                        context = new Request.Context(id, UID.lookupOrAdd(uid, UIDEntry.SOP_CLASS));
                    } else if (subType == 0x40 && context != null) {
                        context.transferSyntaxes.add(UID.lookupOrAdd(uid, UIDEntry.TRANSFER_SYNTAX));
                    }
                    sub += 4 + subLength;
                }
                if (context != null) {
                    request.add(context);
                }
            }
        });
    }

    private Acknowledge parseAcknowledge(byte[] body) throws IOException {
        Acknowledge ack = new Acknowledge();
        accepted.clear();
        return parseAssociate(body, ack, (type, start, length) -> {
            if (type == 0x21) {
                int id = body[start] & 0xff;
                int result = body[start + 2] & 0xff;
                UIDEntry syntax = null;
                int sub = start + 4;
                while (sub + 4 <= start + length) {
                    int subLength = (int) number(body, sub + 2, 2);
                    if ((body[sub] & 0xff) == 0x40) {
                        syntax = UID.lookupOrAdd(uid(body, sub + 4, subLength), UIDEntry.TRANSFER_SYNTAX);
                    }
                    sub += 4 + subLength;
                }
                if (syntax == null) {
                    syntax = UID.lookupOrAdd(UIDS.IMPLICIT, UIDEntry.TRANSFER_SYNTAX);
                }
                ack.add(new Acknowledge.Context(id, result, syntax));
                if (result == Acknowledge.ACCEPTANCE) {
                    accepted.put(id, syntax.getConstant());
                }
            }
        });
    }

    /** Reads the user information item: returns the maximum length; puts the implementation UID and name. */
    private static int userInformation(byte[] body, int start, int length, String[] implementation) {
        int max = 0;
        int sub = start;
        while (sub + 4 <= start + length) {
            int subType = body[sub] & 0xff;
            int subLength = (int) number(body, sub + 2, 2);
            if (subType == 0x51 && subLength >= 4) {
                max = (int) number(body, sub + 4, 4);
            } else if (subType == 0x52) {
                implementation[0] = uid(body, sub + 4, subLength);
            } else if (subType == 0x55) {
                implementation[1] = new String(body, sub + 4, subLength, StandardCharsets.ISO_8859_1).trim();
            }
            sub += 4 + subLength;
        }
        return max;
    }

    // =====================================================================
    // writing

    /** Sends the message to the peer. */
    public void write(ULServiceMessage message) throws IOException {
        if (message instanceof Request) {
            writeRequest((Request) message);
        } else if (message instanceof Acknowledge) {
            writeAcknowledge((Acknowledge) message);
        } else if (message instanceof Reject) {
            Reject reject = (Reject) message;
            pdu(0x03, new byte[] {0, (byte) reject.getResult(), (byte) reject.getSource(), (byte) reject.getReason()});
        } else if (message instanceof Dimse) {
            writeDimse((Dimse) message);
        } else if (message instanceof ReleaseRequest) {
            pdu(0x05, new byte[4]);
        } else if (message instanceof ReleaseResponse) {
            pdu(0x06, new byte[4]);
        } else if (message instanceof Abort) {
            Abort abort = (Abort) message;
            pdu(0x07, new byte[] {0, 0, (byte) abort.getSource(), (byte) abort.getReason()});
        } else {
            throw new IOException("no PDU for " + message);
        }
        out.flush();
    }

    /** Sends an A-ASSOCIATE PDU of the type: the message's AE titles, the presentation context items and its user information. */
    private void writeAssociate(int type, AssociateMessage message, ByteArrayOutputStream contexts) throws IOException {
        ByteArrayOutputStream body = header(message.getCalledTitle(), message.getCallingTitle());
        item(body, 0x10, ascii(APPLICATION_CONTEXT));
        contexts.writeTo(body);
        item(body, 0x50, userInformation(message.getMaxPduSize(), message.getImplementationClassUID(),
                message.getImplementationVersionName()));
        pdu(type, body.toByteArray());
    }

    private void writeRequest(Request request) throws IOException {
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        for (Request.Context context : request.contexts) {
            ByteArrayOutputStream pc = new ByteArrayOutputStream();
            pc.write(context.id);
            pc.write(new byte[3], 0, 3);
            item(pc, 0x30, ascii(context.abstractSyntax.getValue()));
            for (UIDEntry ts : context.transferSyntaxes) {
                item(pc, 0x40, ascii(ts.getValue()));
            }
            item(items, 0x20, pc.toByteArray());
        }
        writeAssociate(0x01, request, items);
    }

    private void writeAcknowledge(Acknowledge ack) throws IOException {
        ByteArrayOutputStream items = new ByteArrayOutputStream();
        accepted.clear();
        for (Acknowledge.Context context : ack.contexts) {
            ByteArrayOutputStream pc = new ByteArrayOutputStream();
            pc.write(context.id);
            pc.write(0);
            pc.write(context.result);
            pc.write(0);
            item(pc, 0x40, ascii(context.transferSyntax.getValue()));
            item(items, 0x21, pc.toByteArray());
            if (context.result == Acknowledge.ACCEPTANCE) {
                accepted.put(context.id, context.transferSyntax.getConstant());
            }
        }
        writeAssociate(0x02, ack, items);
    }

    private void writeDimse(Dimse dimse) throws IOException {
        int contextId = dimse.getPresentationContextId();
        Integer syntax = accepted.get(contextId);
        if (syntax == null) {
            throw new IOException("presentation context " + contextId + " was not accepted");
        }
        DicomObject data;
        try {
            data = dimse.getDataSet();
        } catch (DicomException e) {
            throw new IOException(e.getMessage(), e);
        }
        Command command = dimse.getCommand();
        command.put(com.archimed.dicom.DDict.dCommandDataSetType, data == null ? Command.NO_DATA_SET : 0);
        ByteArrayOutputStream commandBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream dataBytes = null;
        try {
            // the command set is coded implicit VR little endian, with its group length
            ByteArrayOutputStream elements = new ByteArrayOutputStream();
            command.writeDataSet(elements, TransferSyntax.ImplicitVRLittleEndian);
            byte[] groupLength = {0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0};
            int n = elements.size();
            groupLength[8] = (byte) n;
            groupLength[9] = (byte) (n >>> 8);
            groupLength[10] = (byte) (n >>> 16);
            groupLength[11] = (byte) (n >>> 24);
            commandBytes.write(groupLength);
            elements.writeTo(commandBytes);
            if (data != null) {
                dataBytes = new ByteArrayOutputStream();
                data.writeDataSet(dataBytes, syntax);
            }
        } catch (DicomException e) {
            throw new IOException("the message cannot be coded: " + e.getMessage(), e);
        }
        fragments(contextId, commandBytes.toByteArray(), true);
        if (dataBytes != null) {
            fragments(contextId, dataBytes.toByteArray(), false);
        }
    }

    /** Sends the bytes in P-DATA-TF PDUs that fit the peer's maximum length. */
    private void fragments(int contextId, byte[] bytes, boolean command) throws IOException {
        int max = peerMaxPdu <= 0 ? 65536 : peerMaxPdu;
        int chunk = Math.max(1, max - 6);
        int pos = 0;
        do {
            int length = Math.min(chunk, bytes.length - pos);
            boolean last = pos + length >= bytes.length;
            byte[] body = new byte[6 + length];
            int pdvLength = length + 2;
            body[0] = (byte) (pdvLength >>> 24);
            body[1] = (byte) (pdvLength >>> 16);
            body[2] = (byte) (pdvLength >>> 8);
            body[3] = (byte) pdvLength;
            body[4] = (byte) contextId;
            body[5] = (byte) ((command ? 1 : 0) | (last ? 2 : 0));
            System.arraycopy(bytes, pos, body, 6, length);
            pdu(0x04, body);
            pos += length;
        } while (pos < bytes.length);
    }

    private void pdu(int type, byte[] body) throws IOException {
        out.write(type);
        out.write(0);
        out.write(body.length >>> 24);
        out.write(body.length >>> 16);
        out.write(body.length >>> 8);
        out.write(body.length);
        out.write(body);
    }

    private static ByteArrayOutputStream header(String called, String calling) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0);
        body.write(1); // protocol version 1
        body.write(0);
        body.write(0);
        body.write(aeTitle(called), 0, 16);
        body.write(aeTitle(calling), 0, 16);
        body.write(new byte[32], 0, 32);
        return body;
    }

    private static byte[] userInformation(int maxPdu, String implementationClassUID, String versionName) {
        ByteArrayOutputStream user = new ByteArrayOutputStream();
        item(user, 0x51, new byte[] {(byte) (maxPdu >>> 24), (byte) (maxPdu >>> 16), (byte) (maxPdu >>> 8),
            (byte) maxPdu});
        if (implementationClassUID != null) {
            item(user, 0x52, ascii(implementationClassUID));
        }
        if (versionName != null) {
            item(user, 0x55, ascii(versionName));
        }
        return user.toByteArray();
    }

    private static void item(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(type);
        out.write(0);
        out.write(data.length >>> 8);
        out.write(data.length);
        out.write(data, 0, data.length);
    }

    private static byte[] aeTitle(String title) {
        byte[] field = new byte[16];
        java.util.Arrays.fill(field, (byte) ' ');
        byte[] text = ascii(title == null ? "" : title.trim());
        System.arraycopy(text, 0, field, 0, Math.min(16, text.length));
        return field;
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String title(byte[] body, int offset) {
        return new String(body, offset, 16, StandardCharsets.ISO_8859_1).trim();
    }

    private static String uid(byte[] body, int offset, int length) {
        String s = new String(body, offset, Math.max(0, Math.min(length, body.length - offset)), StandardCharsets.ISO_8859_1);
        int end = s.length();
        while (end > 0 && (s.charAt(end - 1) == 0 || s.charAt(end - 1) == ' ')) {
            end--;
        }
        return s.substring(0, end);
    }

    private static long number(byte[] b, int offset, int size) {
        long v = 0;
        for (int i = 0; i < size; i++) {
            v = v << 8 | (b[offset + i] & 0xff);
        }
        return v;
    }

    private static final class UIDS {
        static final String IMPLICIT = "1.2.840.10008.1.2";
    }
}
