// Part of the stand-in for the commercial DICOM toolkit com.archimed.dicom: the DICOM coding of data sets (Part 5) and of Part 10 files.
package com.archimed.dicom;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Reads and writes data sets in a transfer syntax: implicit VR little endian, explicit VR
 * little endian (also under the compressed syntaxes, whose pixel data is encapsulated),
 * explicit VR big endian and deflated explicit VR little endian.
 */
final class DicomCodec {

    static final int ITEM = 0xFFFEE000;
    static final int ITEM_DELIMITATION = 0xFFFEE00D;
    static final int SEQUENCE_DELIMITATION = 0xFFFEE0DD;
    static final int PIXEL_DATA = 0x7FE00010;
    private static final long UNDEFINED = 0xFFFFFFFFL;

    private DicomCodec() {
    }

    /** How a transfer syntax codes a data set. */
    static final class Syntax {
        final boolean explicit;
        final boolean bigEndian;
        final boolean deflated;

        Syntax(boolean explicit, boolean bigEndian, boolean deflated) {
            this.explicit = explicit;
            this.bigEndian = bigEndian;
            this.deflated = deflated;
        }

        static Syntax of(int transferSyntax) {
            switch (transferSyntax) {
                case TransferSyntax.ImplicitVRLittleEndian:
                    return new Syntax(false, false, false);
                case TransferSyntax.ExplicitVRBigEndian:
                    return new Syntax(true, true, false);
                case TransferSyntax.DeflatedExplicitVRLittleEndian:
                    return new Syntax(true, false, true);
                default:
                    return new Syntax(true, false, false);
            }
        }
    }

    // =====================================================================
    // reading

    /** A byte source that knows its position, can look ahead and reads numbers in an order. */
    static final class In {
        private final PushbackInputStream in;
        long position;
        boolean bigEndian;

        In(InputStream in) {
            this.in = new PushbackInputStream(in, 256);
        }

        /** The next byte without taking it, or -1 at the end. */
        int peek() throws IOException {
            int b = in.read();
            if (b >= 0) {
                in.unread(b);
            }
            return b;
        }

        /** Reads up to n bytes ahead without taking them. */
        byte[] peek(int n) throws IOException {
            byte[] buffer = new byte[n];
            int got = 0;
            while (got < n) {
                int r = in.read(buffer, got, n - got);
                if (r < 0) {
                    break;
                }
                got += r;
            }
            in.unread(buffer, 0, got);
            if (got < n) {
                byte[] shorter = new byte[got];
                System.arraycopy(buffer, 0, shorter, 0, got);
                return shorter;
            }
            return buffer;
        }

        void readFully(byte[] b) throws IOException {
            int got = 0;
            while (got < b.length) {
                int r = in.read(b, got, b.length - got);
                if (r < 0) {
                    throw new EOFException("the DICOM data ends inside an attribute");
                }
                got += r;
            }
            position += b.length;
        }

        /** Reads what is there, up to len bytes; -1 at the end. */
        int readSome(byte[] b, int off, int len) throws IOException {
            int r = in.read(b, off, len);
            if (r > 0) {
                position += r;
            }
            return r;
        }

        void skip(long n) throws IOException {
            byte[] buffer = new byte[(int) Math.min(n, 8192)];
            while (n > 0) {
                int r = in.read(buffer, 0, (int) Math.min(n, buffer.length));
                if (r < 0) {
                    throw new EOFException("the DICOM data ends inside an attribute");
                }
                n -= r;
                position += r;
            }
        }

        int u16() throws IOException {
            byte[] b = new byte[2];
            readFully(b);
            return bigEndian ? (b[0] & 0xff) << 8 | (b[1] & 0xff) : (b[0] & 0xff) | (b[1] & 0xff) << 8;
        }

        long u32() throws IOException {
            byte[] b = new byte[4];
            readFully(b);
            return number(b, 0, 4, bigEndian);
        }
    }

    static long number(byte[] b, int off, int size, boolean bigEndian) {
        long v = 0;
        for (int i = 0; i < size; i++) {
            int shift = bigEndian ? (size - 1 - i) * 8 : i * 8;
            v |= (long) (b[off + i] & 0xff) << shift;
        }
        return v;
    }

    /** Reads a Part 10 file or a bare data set into the object. */
    static void readFile(DicomObject target, InputStream stream) throws IOException, DicomException {
        In in = new In(stream instanceof BufferedInputStream ? stream : new BufferedInputStream(stream, 65536));
        byte[] head = in.peek(132);
        boolean preamble = head.length == 132 && head[128] == 'D' && head[129] == 'I' && head[130] == 'C'
                && head[131] == 'M';
        if (preamble) {
            in.skip(132);
        }
        byte[] start = in.peek(6);
        boolean meta = start.length >= 6 && start[0] == 2 && start[1] == 0 && Character.isUpperCase(start[4])
                && Character.isUpperCase(start[5]);
        Syntax syntax = null;
        if (meta) {
            DicomObject fmi = new DicomObject();
            readMeta(fmi, in);
            target.setFileMetaInformation(fmi);
            String uid = fmi.getS(DDict.dTransferSyntaxUID);
            if (uid != null) {
                syntax = Syntax.of(UID.lookupOrAdd(uid, UIDEntry.TRANSFER_SYNTAX).getConstant());
                if (syntax.explicit && !syntax.deflated && !hasVR(in.peek(6))) {
                    // the data set is not coded as the meta information says: implicit VR
                    syntax = Syntax.of(TransferSyntax.ImplicitVRLittleEndian);
                }
            }
        }
        if (syntax == null) {
            // no word on the transfer syntax: told from the coding of the first attribute
            start = in.peek(6);
            if (!hasVR(start)) {
                syntax = Syntax.of(TransferSyntax.ImplicitVRLittleEndian);
            } else if (start[0] == 0 && start[1] != 0) {
                syntax = Syntax.of(TransferSyntax.ExplicitVRBigEndian);
            } else {
                syntax = Syntax.of(TransferSyntax.ExplicitVRLittleEndian);
            }
        }
        if (syntax.deflated) {
            InputStream inflated = new InflaterInputStream(new InputStreamAdapter(in), new Inflater(true));
            in = new In(new BufferedInputStream(inflated, 65536));
        }
        in.bigEndian = syntax.bigEndian;
        readElements(target, in, syntax.explicit, -1, false, StandardCharsets.ISO_8859_1);
    }

    /** Whether the bytes of an attribute's start hold an explicit VR. */
    private static boolean hasVR(byte[] start) {
        return start.length >= 6 && Character.isUpperCase(start[4]) && Character.isUpperCase(start[5])
                && VR.code(new String(start, 4, 2, StandardCharsets.ISO_8859_1)) >= 0;
    }

    /** Reads a bare data set in the given transfer syntax. */
    static void readDataSet(DicomObject target, InputStream stream, int transferSyntax)
            throws IOException, DicomException {
        Syntax syntax = Syntax.of(transferSyntax);
        InputStream source = syntax.deflated ? new InflaterInputStream(stream, new Inflater(true)) : stream;
        In in = new In(new BufferedInputStream(source, 65536));
        in.bigEndian = syntax.bigEndian;
        readElements(target, in, syntax.explicit, -1, false, StandardCharsets.ISO_8859_1);
    }

    /** Reads the group 0002 attributes (explicit VR little endian). */
    private static void readMeta(DicomObject fmi, In in) throws IOException, DicomException {
        in.bigEndian = false;
        while (true) {
            byte[] next = in.peek(2);
            if (next.length < 2 || next[0] != 2 || next[1] != 0) {
                return;
            }
            readElement(fmi, in, true, StandardCharsets.ISO_8859_1);
        }
    }

    /** Lets the inflater read the rest of a positioned source. */
    private static final class InputStreamAdapter extends InputStream {
        private final In in;

        InputStreamAdapter(In in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return in.readSome(b, off, len);
        }
    }

    /**
     * Reads attributes into the object: up to the position end, or (end -1) to the end of the
     * data or, inside an item of undefined length, to its delimiter.
     */
    private static void readElements(DicomObject target, In in, boolean explicit, long end, boolean inItem,
            Charset charset) throws IOException, DicomException {
        while (end < 0 || in.position < end) {
            if (end < 0 && !inItem && in.peek() < 0) {
                return;
            }
            int tag = readTag(in);
            if (tag == ITEM_DELIMITATION) {
                in.u32();
                if (inItem) {
                    return;
                }
                continue;
            }
            if (tag >>> 16 == 0xFFFE) {
                // a stray delimiter or item: it has no VR, and is left out
                long length = in.u32();
                if (length != UNDEFINED) {
                    in.skip(length);
                }
                continue;
            }
            charset = readElementAfterTag(target, in, explicit, tag, charset);
        }
    }

    private static void readElement(DicomObject target, In in, boolean explicit, Charset charset)
            throws IOException, DicomException {
        readElementAfterTag(target, in, explicit, readTag(in), charset);
    }

    private static int readTag(In in) throws IOException {
        int group = in.u16();
        int element = in.u16();
        return group << 16 | element;
    }

    /** Reads one attribute whose tag has been read; returns the character set from then on. */
    private static Charset readElementAfterTag(DicomObject target, In in, boolean explicit, int tag,
            Charset charset) throws IOException, DicomException {
        int index = DDict.lookupDDict(tag >>> 16, tag & 0xffff);
        int vr = DDict.getTypeCode(index);
        long length;
        if (explicit) {
            byte[] name = new byte[2];
            in.readFully(name);
            int code = VR.code(new String(name, StandardCharsets.ISO_8859_1));
            if (code >= 0) {
                vr = code;
            }
            if (code < 0 || VR.hasLongLength(code) || isLongNamed(name)) {
                in.skip(2);
                length = in.u32();
            } else {
                length = in.u16();
            }
        } else {
            length = in.u32();
        }
        DicomObject.Element element = new DicomObject.Element(index, tag, vr);
        if (tag == PIXEL_DATA && length == UNDEFINED) {
            element.encapsulated = true;
            readFragments(element, in);
        } else if (vr == VR.SQ || length == UNDEFINED) {
            element.vr = VR.SQ;
            // an unknown-VR sequence of undefined length is coded implicit VR little endian
            boolean itemsExplicit = explicit && vr == VR.SQ;
            boolean bigEndian = in.bigEndian;
            if (!itemsExplicit) {
                in.bigEndian = false;
            }
            readItems(element, in, itemsExplicit, length, charset);
            in.bigEndian = bigEndian;
        } else {
            if (length > Integer.MAX_VALUE - 16) {
                throw new DicomException(String.format("attribute (%04X,%04X) is too long: %d bytes",
                        tag >>> 16, tag & 0xffff, length));
            }
            byte[] bytes = new byte[(int) length];
            in.readFully(bytes);
            if (vr == VR.UN && startsWithItem(bytes)) {
                element.vr = VR.SQ;
                In items = new In(new ByteArrayInputStream(bytes));
                readItems(element, items, false, bytes.length, charset);
            } else {
                decodeValues(element, bytes, in.bigEndian, charset);
            }
        }
        if (!(tag == ITEM || tag == ITEM_DELIMITATION || tag == SEQUENCE_DELIMITATION)) {
            target.put(element);
        }
        if (tag == 0x00080005) {
            return charsetOf(element);
        }
        return charset;
    }

    private static boolean isLongNamed(byte[] name) {
        String n = new String(name, StandardCharsets.ISO_8859_1);
        return n.equals("OD") || n.equals("OL") || n.equals("OV") || n.equals("UC") || n.equals("UR")
                || n.equals("SV") || n.equals("UV");
    }

    private static boolean startsWithItem(byte[] bytes) {
        return bytes.length >= 8 && (bytes[0] & 0xff) == 0xFE && (bytes[1] & 0xff) == 0xFF
                && (bytes[2] & 0xff) == 0x00 && (bytes[3] & 0xff) == 0xE0;
    }

    private static void readItems(DicomObject.Element element, In in, boolean explicit, long length, Charset charset)
            throws IOException, DicomException {
        long end = length == UNDEFINED ? -1 : in.position + length;
        while (end < 0 || in.position < end) {
            int tag = readTag(in);
            long itemLength = in.u32();
            if (tag == SEQUENCE_DELIMITATION) {
                return;
            }
            if (tag != ITEM) {
                throw new DicomException(String.format("a sequence holds (%04X,%04X) where an item belongs",
                        tag >>> 16, tag & 0xffff));
            }
            DicomObject item = new DicomObject();
            if (itemLength == UNDEFINED) {
                readElements(item, in, explicit, -1, true, charset);
            } else {
                readElements(item, in, explicit, in.position + itemLength, true, charset);
            }
            element.values.add(item);
        }
    }

    /** Reads the fragments of encapsulated pixel data (the first is the offset table). */
    private static void readFragments(DicomObject.Element element, In in) throws IOException, DicomException {
        while (true) {
            int tag = readTag(in);
            long length = in.u32();
            if (tag == SEQUENCE_DELIMITATION) {
                return;
            }
            if (tag != ITEM || length == UNDEFINED) {
                throw new DicomException("encapsulated pixel data holds no proper fragment");
            }
            byte[] fragment = new byte[(int) length];
            in.readFully(fragment);
            element.values.add(fragment);
        }
    }

    /** Turns the bytes of an attribute into its values. */
    static void decodeValues(DicomObject.Element element, byte[] bytes, boolean bigEndian, Charset charset) {
        int vr = element.vr;
        if (bytes.length == 0) {
            return;
        }
        if (VR.isBytes(vr)) {
            if (bigEndian && (vr == VR.OW || vr == VR.OF)) {
                swap(bytes, vr == VR.OW ? 2 : 4);
            }
            element.values.add(bytes);
            return;
        }
        int size = VR.binarySize(vr);
        if (size > 0) {
            for (int off = 0; off + size <= bytes.length; off += size) {
                long v = number(bytes, off, size, bigEndian);
                switch (vr) {
                    case VR.US:
                        element.values.add((int) v);
                        break;
                    case VR.SS:
                        element.values.add((int) (short) v);
                        break;
                    case VR.UL:
                        element.values.add(v);
                        break;
                    case VR.SL:
                        element.values.add((int) v);
                        break;
                    case VR.FL:
                        element.values.add(Float.intBitsToFloat((int) v));
                        break;
                    case VR.FD:
                        element.values.add(Double.longBitsToDouble(v));
                        break;
                    default:
                        // AT: group then element, each a 16-bit number
                        int group = (int) number(bytes, off, 2, bigEndian);
                        int elem = (int) number(bytes, off + 2, 2, bigEndian);
                        element.values.add(new ATValue(group, elem));
                        break;
                }
            }
            return;
        }
        // text
        String text = new String(bytes, vr == VR.UI ? StandardCharsets.ISO_8859_1 : charset);
        String[] parts = VR.isSingleText(vr) ? new String[] {text} : text.split("\\\\", -1);
        for (String part : parts) {
            String value = VR.isSingleText(vr) ? stripEnd(part) : stripEnd(part).trim();
            switch (vr) {
                case VR.DA:
                    try {
                        element.values.add(new DDate(value));
                    } catch (NumberFormatException e) {
                        element.values.add(value);
                    }
                    break;
                case VR.IS:
                    try {
                        element.values.add(value.isEmpty() ? (Object) "" : Integer.valueOf(value));
                    } catch (NumberFormatException e) {
                        element.values.add(value);
                    }
                    break;
                default:
                    element.values.add(value);
                    break;
            }
        }
    }

    private static String stripEnd(String s) {
        int end = s.length();
        while (end > 0 && (s.charAt(end - 1) == ' ' || s.charAt(end - 1) == 0)) {
            end--;
        }
        return s.substring(0, end);
    }

    static void swap(byte[] bytes, int size) {
        for (int off = 0; off + size <= bytes.length; off += size) {
            for (int i = 0; i < size / 2; i++) {
                byte t = bytes[off + i];
                bytes[off + i] = bytes[off + size - 1 - i];
                bytes[off + size - 1 - i] = t;
            }
        }
    }

    /** The character set that a Specific Character Set attribute names (UTF-8 or ISO 8859-1). */
    private static Charset charsetOf(DicomObject.Element element) {
        for (Object value : element.values) {
            if (value != null && value.toString().trim().equals("ISO_IR 192")) {
                return StandardCharsets.UTF_8;
            }
        }
        return StandardCharsets.ISO_8859_1;
    }

    private static Charset charsetOf(DicomObject object) {
        DicomObject.Element element = object.elements.get(0x00080005L);
        return element == null ? StandardCharsets.ISO_8859_1 : charsetOf(element);
    }

    // =====================================================================
    // writing

    /** A sink that writes numbers in an order. */
    static final class Out {
        final OutputStream out;
        final boolean bigEndian;

        Out(OutputStream out, boolean bigEndian) {
            this.out = out;
            this.bigEndian = bigEndian;
        }

        void u16(int v) throws IOException {
            if (bigEndian) {
                out.write(v >>> 8 & 0xff);
                out.write(v & 0xff);
            } else {
                out.write(v & 0xff);
                out.write(v >>> 8 & 0xff);
            }
        }

        void u32(long v) throws IOException {
            if (bigEndian) {
                u16((int) (v >>> 16 & 0xffff));
                u16((int) (v & 0xffff));
            } else {
                u16((int) (v & 0xffff));
                u16((int) (v >>> 16 & 0xffff));
            }
        }

        void tag(int tag) throws IOException {
            u16(tag >>> 16);
            u16(tag & 0xffff);
        }
    }

    /** Writes a Part 10 file: preamble, "DICM", file meta information, data set. */
    static void writeFile(DicomObject source, OutputStream stream) throws IOException, DicomException {
        DicomObject fmi = source.getFileMetaInformation();
        if (fmi == null) {
            fmi = new DicomObject();
        }
        DicomObject meta = new DicomObject();
        for (DicomObject.Element e : fmi.elements()) {
            if (e.tag >>> 16 == 2 && (e.tag & 0xffff) != 0) {
                meta.put(e);
            }
        }
        if (meta.getSize(DDict.dFileMetaInformationVersion) == 0) {
            meta.set(DDict.dFileMetaInformationVersion, new byte[] {0, 1});
        }
        if (meta.getSize(DDict.dMediaStorageSOPClassUID) == 0 && source.getSize(DDict.dSOPClassUID) > 0) {
            meta.set(DDict.dMediaStorageSOPClassUID, source.getS(DDict.dSOPClassUID));
        }
        if (meta.getSize(DDict.dMediaStorageSOPInstanceUID) == 0 && source.getSize(DDict.dSOPInstanceUID) > 0) {
            meta.set(DDict.dMediaStorageSOPInstanceUID, source.getS(DDict.dSOPInstanceUID));
        }
        if (meta.getSize(DDict.dTransferSyntaxUID) == 0) {
            meta.set(DDict.dTransferSyntaxUID, UID.getUIDEntry(TransferSyntax.ExplicitVRLittleEndian).getValue());
        }
        if (meta.getSize(DDict.dImplementationClassUID) == 0) {
            meta.set(DDict.dImplementationClassUID, Jdt.getImplementationClassUID());
        }
        if (meta.getSize(DDict.dImplementationVersionName) == 0) {
            meta.set(DDict.dImplementationVersionName, Jdt.getImplementationVersionName());
        }
        int transferSyntax = UID.lookupOrAdd(meta.getS(DDict.dTransferSyntaxUID), UIDEntry.TRANSFER_SYNTAX).getConstant();

        ByteArrayOutputStream metaBytes = new ByteArrayOutputStream();
        writeElements(meta, new Out(metaBytes, false), true, StandardCharsets.ISO_8859_1, false);
        BufferedOutputStream out = new BufferedOutputStream(stream, 65536);
        out.write(new byte[128]);
        out.write(new byte[] {'D', 'I', 'C', 'M'});
        Out o = new Out(out, false);
        o.tag(0x00020000);
        out.write('U');
        out.write('L');
        o.u16(4);
        o.u32(metaBytes.size());
        metaBytes.writeTo(out);
        out.flush();
        writeDataSet(source, stream, transferSyntax);
    }

    /** Writes the data set (no file meta information, no group lengths) in the transfer syntax. */
    static void writeDataSet(DicomObject source, OutputStream stream, int transferSyntax)
            throws IOException, DicomException {
        Syntax syntax = Syntax.of(transferSyntax);
        if (syntax.deflated) {
            Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
            DeflaterOutputStream deflated = new DeflaterOutputStream(nonClosing(stream), deflater, 65536);
            writeElements(source, new Out(new BufferedOutputStream(deflated, 65536), false), true,
                    charsetOf(source), true);
            deflated.finish();
            deflater.end();
            stream.flush();
            return;
        }
        BufferedOutputStream out = new BufferedOutputStream(nonClosing(stream), 65536);
        writeElements(source, new Out(out, syntax.bigEndian), syntax.explicit, charsetOf(source), true);
        out.flush();
    }

    private static OutputStream nonClosing(OutputStream stream) {
        return new java.io.FilterOutputStream(stream) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                flush();
            }
        };
    }

    private static void writeElements(DicomObject source, Out out, boolean explicit, Charset charset,
            boolean dataSet) throws IOException, DicomException {
        for (DicomObject.Element e : source.elements()) {
            int group = e.tag >>> 16;
            int elem = e.tag & 0xffff;
            if (dataSet && (elem == 0 || group == 2)) {
                // group lengths are left out; the file meta information is written apart
                continue;
            }
            writeElement(e, out, explicit, charset, source);
        }
        out.out.flush();
    }

    private static void writeElement(DicomObject.Element e, Out out, boolean explicit, Charset charset,
            DicomObject owner) throws IOException, DicomException {
        int vr = e.vr;
        if (vr == VR.OX) {
            vr = e.encapsulated || bitsAllocated(owner) <= 8 ? VR.OB : VR.OW;
        }
        if (vr == VR.UN && !e.values.isEmpty() && e.values.get(0) instanceof String) {
            vr = VR.LO;
        }
        out.tag(e.tag);
        if (e.encapsulated) {
            header(out, explicit, VR.OB, UNDEFINED);
            for (Object fragment : e.values) {
                byte[] bytes = (byte[]) fragment;
                out.tag(ITEM);
                out.u32(bytes.length + (bytes.length & 1));
                out.out.write(bytes);
                if ((bytes.length & 1) == 1) {
                    out.out.write(0);
                }
            }
            out.tag(SEQUENCE_DELIMITATION);
            out.u32(0);
            return;
        }
        if (vr == VR.SQ) {
            ByteArrayOutputStream items = new ByteArrayOutputStream();
            Out itemOut = new Out(items, out.bigEndian);
            for (Object value : e.values) {
                ByteArrayOutputStream itemBytes = new ByteArrayOutputStream();
                writeElements((DicomObject) value, new Out(itemBytes, out.bigEndian), explicit, charset, false);
                itemOut.tag(ITEM);
                itemOut.u32(itemBytes.size());
                itemBytes.writeTo(items);
            }
            header(out, explicit, VR.SQ, items.size());
            items.writeTo(out.out);
            return;
        }
        byte[] bytes = encodeValues(e, vr, out.bigEndian, charset);
        header(out, explicit, vr, bytes.length);
        out.out.write(bytes);
    }

    private static void header(Out out, boolean explicit, int vr, long length) throws IOException {
        if (!explicit) {
            out.u32(length);
            return;
        }
        String name = VR.name(vr);
        out.out.write(name.charAt(0));
        out.out.write(name.charAt(1));
        if (VR.hasLongLength(vr)) {
            out.u16(0);
            out.u32(length);
        } else {
            if (length > 0xffff) {
                throw new IOException(name + " value of " + length + " bytes is too long for its coding");
            }
            out.u16((int) length);
        }
    }

    private static int bitsAllocated(DicomObject owner) {
        Object bits = owner.get(DDict.dBitsAllocated);
        return bits instanceof Number ? ((Number) bits).intValue() : 16;
    }

    /** The coded bytes of an attribute's values, padded to an even length. */
    static byte[] encodeValues(DicomObject.Element e, int vr, boolean bigEndian, Charset charset) throws DicomException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (VR.isBytes(vr)) {
            for (Object value : e.values) {
                if (value instanceof String && ((String) value).isEmpty()) {
                    continue;
                }
                if (!(value instanceof byte[])) {
                    throw new DicomException(String.format("(%04X,%04X) holds no bytes", e.tag >>> 16, e.tag & 0xffff));
                }
                byte[] b = (byte[]) value;
                if (bigEndian && (vr == VR.OW || vr == VR.OF)) {
                    b = b.clone();
                    swap(b, vr == VR.OW ? 2 : 4);
                }
                bytes.write(b, 0, b.length);
            }
            if ((bytes.size() & 1) == 1) {
                bytes.write(0);
            }
            return bytes.toByteArray();
        }
        int size = VR.binarySize(vr);
        if (size > 0) {
            for (Object value : e.values) {
                long v;
                if (value instanceof ATValue) {
                    ATValue at = (ATValue) value;
                    writeNumber(bytes, at.getGroup(), 2, bigEndian);
                    writeNumber(bytes, at.getElement(), 2, bigEndian);
                    continue;
                } else if (vr == VR.FL) {
                    v = Float.floatToIntBits(((Number) value).floatValue()) & 0xffffffffL;
                } else if (vr == VR.FD) {
                    v = Double.doubleToLongBits(((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    v = ((Number) value).longValue();
                } else if (value instanceof String && ((String) value).isEmpty()) {
                    continue;
                } else {
                    throw new DicomException(String.format("(%04X,%04X) holds no number", e.tag >>> 16, e.tag & 0xffff));
                }
                writeNumber(bytes, v, size, bigEndian);
            }
            return bytes.toByteArray();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < e.values.size(); i++) {
            if (i > 0) {
                text.append('\\');
            }
            Object value = e.values.get(i);
            text.append(value == null ? "" : DicomObject.asText(value));
        }
        byte[] coded = text.toString().getBytes(vr == VR.UI ? StandardCharsets.ISO_8859_1 : charset);
        bytes.write(coded, 0, coded.length);
        if ((bytes.size() & 1) == 1) {
            bytes.write(vr == VR.UI ? 0 : ' ');
        }
        return bytes.toByteArray();
    }

    private static void writeNumber(ByteArrayOutputStream out, long v, int size, boolean bigEndian) {
        for (int i = 0; i < size; i++) {
            int shift = bigEndian ? (size - 1 - i) * 8 : i * 8;
            out.write((int) (v >>> shift) & 0xff);
        }
    }
}
