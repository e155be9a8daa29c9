/*
 * Reads selected data elements from a DICOM file into a map keyed by DDict tag constants.
 * getDCMInfoSet checks the preamble and magic and reads the meta group length. It then walks the
 * elements one at a time through readTag and readValue until it meets a stop tag, reaches the end
 * of the file or has found all requested keys. When the file pointer reaches the end of the meta
 * group, the byte order and VR mode switch to those of the transfer syntax read earlier. readValue
 * passes sequences to readSequence and readItem, which call back into readValue, and parseValue
 * turns raw bytes into Long, Integer, Float, Double, String or Date by type code.
 */
package com.miroria.app.dicomview.utils;

import com.archimed.dicom.DDict;
import com.archimed.dicom.DicomException;
import com.archimed.dicom.TransferSyntax;
import com.archimed.dicom.UIDEntry;
import com.archimed.dicom.UnknownUIDException;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class DicomInfoParser
{
    
    /**
     * Holds the 13 strings decoded by the static initializer, looked up by index for the magic
     * check, error messages, VR codes and the console output in main.
     */
    private static final String[] stringTable;
    
    /**
     * Returns a map from tag constant to parsed value, or null when the file is shorter than 132
     * bytes or lacks the expected magic. A null keyList collects every element. Otherwise only
     * listed tags are kept, and reading stops once keyList.size() matches are stored, so duplicate
     * entries in keyList raise that target above the number of distinct keys.
     */
    public static Map getDCMInfoSet(final URI fileUri, final List keyList) throws IOException, FileNotFoundException, UnknownUIDException, DicomException {
        final Map keyValue = new HashMap();
        final Map keyMap = new HashMap();
        // Stays at Integer.MAX_VALUE when everything is collected, and foundItems is not
        // incremented then, so the found-count stop never fires.
        int numberOfItems = Integer.MAX_VALUE;
        boolean includeAll = false;
        if (keyList == null) {
            includeAll = true;
        }
        else {
            for (int i = 0; i < keyList.size(); ++i) {
                // The map works as a set: only the presence of a key is checked later.
                keyMap.put((Integer) keyList.get(i), new Integer(1));
            }
            numberOfItems = keyList.size();
        }
        final File file = new File(fileUri);
        final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "");
        try {
            // Shorter files cannot hold the preamble and magic read next, so null is returned
            // instead of an exception.
            if (randomAccessFile.length() < 132L) {
                return null;
            }
            // 128-byte preamble followed by the 4-byte magic
            randomAccessFile.seek(128L);
            final byte[] array = new byte[4];
            randomAccessFile.readFully(array);
            // A mismatch against table entry 1 returns null rather than raising an error.
            if (!new String(array).equals(DicomInfoParser.stringTable[1])) {
                return null;
            }
            // Meta information is read with byte-order index 0 and explicit VR, and both change
            // only when the pointer reaches metaEnd.
            int byteOrder = 0;
            boolean explicitVr = true;
            int tag = readTag(randomAccessFile, byteOrder);
            // The first element must carry tag constant 27, whose value is used below as the meta
            // group length; any other tag raises an IOException.
            if (tag != 27) {
                throw new IOException(DicomInfoParser.stringTable[0]);
            }
            // length of the file meta information group
            final long longValue = (Long) readValue(randomAccessFile, byteOrder, tag, explicitVr, false);
            // metaEnd is an absolute offset: for example, with the pointer at 144 and a group
            // length of 200, the syntax switch happens at offset 344.
            final long metaEnd = randomAccessFile.getFilePointer() + longValue;
            UIDEntry transferSyntax = null;
            int foundItems = 0;
            // Each pass reads one top-level element; the loop ends only through one of the returns
            // or an exception.
            while (true) {
                if (tag == 1184) {
                    return keyValue;
                }
                if (randomAccessFile.getFilePointer() >= randomAccessFile.length()) {
                    return keyValue;
                }
                if (foundItems >= numberOfItems) {
                    return keyValue;
                }
                // the data set after the meta group is encoded with the announced transfer syntax
                if (randomAccessFile.getFilePointer() == metaEnd) {
                    // Equality, not >=, is tested, so the switch happens only when an element ends
                    // exactly at metaEnd. The transfer syntax element must have been read by then,
                    // since both helpers call getConstant on it.
                    byteOrder = getByteOrderIndex(transferSyntax);
                    explicitVr = isExplicitVr(transferSyntax);
                }
                tag = readTag(randomAccessFile, 0);
                if (tag == 1184) {
                    return keyValue;
                }
                if (tag == 31) {
                    // The transfer syntax element is consumed here and never stored in the result,
                    // even when includeAll is set or its tag is requested, and continue bypasses
                    // the found-count.
                    transferSyntax = TransferSyntax.getUIDEntry((String) readValue(randomAccessFile, byteOrder, tag, explicitVr, false));
                    continue;
                }
                if (!includeAll) {
                    final Object o = keyMap.get(new Integer(tag));
                    if (o == null) {
                        // Unrequested elements are read with skip set, which moves past their
                        // bytes without parsing and keeps the pointer aligned on the next tag.
                        readValue(randomAccessFile, byteOrder, tag, explicitVr, true);
                        continue;
                    }
                }
                final Object objectValue = readValue(randomAccessFile, byteOrder, tag, explicitVr, false);
                // A repeated tag overwrites the earlier value but still increments foundItems.
                keyValue.put(new Integer(tag), objectValue);
                if (!includeAll) {
                    ++foundItems;
                }
            }
        }
        finally {
            randomAccessFile.close();
        }
    }
    
    /**
     * Maps the transfer syntax constant to the byte-order index used by every reader: 1 for
     * constant 8195, and 0 for 8193 or any other syntax.
     */
    private static int getByteOrderIndex(final UIDEntry uidEntry) {
        final int constant = uidEntry.getConstant();
        switch (constant) {
            case 8193: {
                return 0;
            }
            case 8195: {
                return 1;
            }
            default: {
                return 0;
            }
        }
    }
    
    /**
     * Only constant 8193 is read as implicit VR; every other syntax, including unknown ones, is
     * read as explicit.
     */
    private static boolean isExplicitVr(final UIDEntry uidEntry) {
        final int constant = uidEntry.getConstant();
        return constant != 8193;
    }
    
    /**
     * Reads a 4-byte group/element pair and converts it to the DDict constant that callers compare
     * against. Index 0 reads each half low byte first and index 1 reads it high byte first; for
     * example, bytes 02 00 10 00 with index 0 give group 0x0002 and element 0x0010. Any other
     * index leaves both at 0.
     */
    private static int readTag(final RandomAccessFile randomAccessFile, final int byteOrder) throws IOException {
        final byte[] array = new byte[4];
        randomAccessFile.readFully(array);
        int group = 0;
        int element = 0;
        if (byteOrder == 0) {
            group = (array[0] & 0xFF) | (array[1] & 0xFF) << 8;
            element = (array[2] & 0xFF) | (array[3] & 0xFF) << 8;
        }
        else if (byteOrder == 1) {
            group = (array[1] & 0xFF) | (array[0] & 0xFF) << 8;
            element = (array[3] & 0xFF) | (array[2] & 0xFF) << 8;
        }
        return DDict.lookupDDict(group, element);
    }
    
    /**
     * Reads one element's value after its tag and returns the parsed object, or null when the
     * length is zero or skip is set. In explicit mode the two VR characters choose between a
     * 2-byte length and a reserved-plus-4-byte form, while implicit mode always reads a 4-byte
     * length. Type code 10, or the VR in table entry 10, is handed to readSequence before any
     * length is read.
     */
    private static Object readValue(final RandomAccessFile randomAccessFile, final int byteOrder, final int tag, final boolean explicitVr, final boolean skip) throws IOException, DicomException {
        final int typeCode = DDict.getTypeCode(tag);
        if (typeCode == 10) {
            return readSequence(randomAccessFile, byteOrder, tag, explicitVr, skip);
        }
        int lengthSize;
        if (explicitVr) {
            final byte[] array = new byte[2];
            randomAccessFile.readFully(array);
            final String vr = new String(array);
            if (vr.equals(DicomInfoParser.stringTable[10])) {
                return readSequence(randomAccessFile, byteOrder, tag, explicitVr, skip);
            }
            // The 4-byte form is chosen by type codes 8, 24, 10 or 0, or by the VR strings in
            // table entries 8, 10, 11 and 12; all other VRs carry a 2-byte length.
            if (typeCode == 8 || typeCode == 24 || typeCode == 10 || typeCode == 0
                    || vr.equals(DicomInfoParser.stringTable[8]) || vr.equals(DicomInfoParser.stringTable[10])
                    || vr.equals(DicomInfoParser.stringTable[11]) || vr.equals(DicomInfoParser.stringTable[12])) {
                // two reserved bytes, then a 4-byte length
                randomAccessFile.skipBytes(2);
                lengthSize = 4;
            }
            else {
                lengthSize = 2;
            }
        }
        else {
            lengthSize = 4;
        }
        final byte[] lengthBytes = new byte[4];
        // Only lengthSize bytes are filled, so for a 2-byte length the last two slots stay zero
        // and readUnsignedShort reads just the first two.
        randomAccessFile.readFully(lengthBytes, 0, lengthSize);
        long valueLength;
        if (lengthSize != 2) {
            valueLength = readUnsignedInt(lengthBytes, byteOrder);
        }
        else {
            valueLength = readUnsignedShort(lengthBytes, byteOrder);
        }
        final long filePointer = randomAccessFile.getFilePointer();
        if (valueLength == 0L) {
            return null;
        }
        // The all-ones length means an undefined length, which only sequences and items handle;
        // here it aborts with the file offset in the message.
        if (valueLength == 4294967295L) {
            throw new DicomException(DicomInfoParser.stringTable[9] + filePointer);
        }
        if (skip) {
            // Skipping happens before the end-of-file check below, so a skipped value that runs
            // past the end of the file does not raise EOFException here.
            randomAccessFile.skipBytes((int) valueLength);
            return null;
        }
        // Checked before the buffer is allocated; for example, with 100 bytes left, a length of
        // 120 throws EOFException.
        if (valueLength > randomAccessFile.length() - filePointer) {
            throw new EOFException();
        }
        final byte[] value = new byte[(int) valueLength];
        randomAccessFile.readFully(value);
        return parseValue(value, typeCode, byteOrder);
    }
    
    /**
     * Returns the sequence items as a Vector of maps, or null for a skipped sequence of defined
     * length. In implicit VR mode nothing is read and an empty Vector comes back with the pointer
     * unchanged.
     */
    private static Vector readSequence(final RandomAccessFile randomAccessFile, final int byteOrder, final int tag, final boolean explicitVr, final boolean skip) throws IOException, DicomException {
        final Vector vector = new Vector();
        if (!explicitVr) {
            return vector;
        }
        randomAccessFile.skipBytes(4);
        final byte[] array = new byte[4];
        randomAccessFile.readFully(array);
        final long length = readUnsignedInt(array, byteOrder);
        // undefined length: items run until the sequence delimiter
        if (length == 4294967295L) {
            int itemTag = readTag(randomAccessFile, byteOrder);
            // Each item starts with tag constant 1186. The first other tag ends the list, and only
            // constant 1187 has its 4-byte length field skipped.
            while (itemTag == 1186) {
                final Map map = readItem(randomAccessFile, byteOrder, explicitVr, skip);
                // In skip mode the items are still walked to advance the pointer, but readItem
                // returns null and nothing is added.
                if (!skip) {
                    vector.add(map);
                }
                itemTag = readTag(randomAccessFile, byteOrder);
            }
            if (itemTag != 1187) {
                return vector;
            }
            randomAccessFile.skipBytes(4);
            return vector;
        }
        // end is absolute, so the loop below stops once the items have used up length bytes.
        final long end = randomAccessFile.getFilePointer() + length;
        if (skip) {
            randomAccessFile.seek(end);
            return null;
        }
        while (randomAccessFile.getFilePointer() < end) {
            final int itemTag = readTag(randomAccessFile, byteOrder);
            Map map = null;
            // A tag other than 1186 leaves map null, which is still appended, so the Vector holds
            // one slot per tag read.
            if (itemTag == 1186) {
                map = readItem(randomAccessFile, byteOrder, explicitVr, skip);
            }
            if (!skip) {
                vector.add(map);
            }
        }
        return vector;
    }
    
    /**
     * Reads one item after its tag and returns its elements keyed by tag constant, or null in skip
     * mode. With an undefined length it reads elements until tag constant 1187 and then skips that
     * delimiter's 4-byte length; with a defined length it reads until the pointer reaches the
     * computed end.
     */
    private static Map readItem(final RandomAccessFile randomAccessFile, final int byteOrder, final boolean explicitVr, final boolean skip) throws IOException, DicomException {
        final Map map = new HashMap();
        final byte[] array = new byte[4];
        randomAccessFile.readFully(array);
        final long length = readUnsignedInt(array, byteOrder);
        // undefined length: elements run until the item delimiter
        if (length == 4294967295L) {
            int elementTag = readTag(randomAccessFile, byteOrder);
            while (elementTag != 1187) {
                // Nested elements go back through readValue, so sequences inside items recurse to
                // any depth.
                final Object value = readValue(randomAccessFile, byteOrder, elementTag, explicitVr, skip);
                if (!skip) {
                    map.put(new Integer(elementTag), value);
                }
                elementTag = readTag(randomAccessFile, byteOrder);
            }
            randomAccessFile.skipBytes(4);
        }
        else {
            final long end = randomAccessFile.getFilePointer() + length;
            if (skip) {
                randomAccessFile.seek(end);
                return null;
            }
            while (randomAccessFile.getFilePointer() < end) {
                final int elementTag = readTag(randomAccessFile, byteOrder);
                final Object value = readValue(randomAccessFile, byteOrder, elementTag, explicitVr, skip);
                if (!skip) {
                    map.put(new Integer(elementTag), value);
                }
            }
        }
        if (skip) {
            return null;
        }
        return map;
    }
    
    /**
     * Builds a 16-bit value in the requested order and sign-extends it: for example, bytes FF FE
     * with index 0 give 0xFEFF = 65279, and 65279 - 65536 = -257.
     */
    private static int readSignedShort(final byte[] array, final int byteOrder) {
        int value;
        if (byteOrder == 1) {
            value = (array[1] & 0xFF) | (array[0] & 0xFF) << 8;
        }
        else {
            value = (array[0] & 0xFF) | (array[1] & 0xFF) << 8;
        }
        if ((value & 0x8000) != 0) {
            return value - 0x10000;
        }
        return value;
    }
    
    /**
     * Index 1 is big endian; any other index, not only 0, is read little endian.
     */
    private static int readUnsignedShort(final byte[] array, final int byteOrder) {
        if (byteOrder == 1) {
            return (array[1] & 0xFF) | (array[0] & 0xFF) << 8;
        }
        return (array[0] & 0xFF) | (array[1] & 0xFF) << 8;
    }
    
    /**
     * Returns the 32-bit pattern as a signed int: bytes FF FF FF FF give -1 here but 4294967295
     * from readUnsignedInt.
     */
    private static int readInt(final byte[] array, final int byteOrder) {
        if (byteOrder == 1) {
            return (array[3] & 0xFF) | (array[2] & 0xFF) << 8 | (array[1] & 0xFF) << 16 | (array[0] & 0xFF) << 24;
        }
        return (array[0] & 0xFF) | (array[1] & 0xFF) << 8 | (array[2] & 0xFF) << 16 | (array[3] & 0xFF) << 24;
    }
    
    /**
     * Masking each byte with 0xFFL before shifting keeps bit 31 from sign-extending, so results
     * stay between 0 and 4294967295, which lets callers compare against the undefined-length
     * value.
     */
    private static long readUnsignedInt(final byte[] array, final int byteOrder) {
        if (byteOrder == 1) {
            return (array[3] & 0xFFL) | (array[2] & 0xFFL) << 8 | (array[1] & 0xFFL) << 16 | (array[0] & 0xFFL) << 24;
        }
        return (array[0] & 0xFFL) | (array[1] & 0xFFL) << 8 | (array[2] & 0xFFL) << 16 | (array[3] & 0xFFL) << 24;
    }
    
    private static float readFloat(final byte[] array, final int byteOrder) {
        return Float.intBitsToFloat(readInt(array, byteOrder));
    }
    
    /**
     * Unlike the other readers, index 0 is the only little-endian case here; any other index,
     * including 1, is read big endian.
     */
    private static double readDouble(final byte[] array, final int byteOrder) {
        long bits;
        if (byteOrder == 0) {
            bits = (array[0] & 0xFFL) | (array[1] & 0xFFL) << 8 | (array[2] & 0xFFL) << 16 | (array[3] & 0xFFL) << 24
                    | (array[4] & 0xFFL) << 32 | (array[5] & 0xFFL) << 40 | (array[6] & 0xFFL) << 48 | (array[7] & 0xFFL) << 56;
            return Double.longBitsToDouble(bits);
        }
        bits = (array[7] & 0xFFL) | (array[6] & 0xFFL) << 8 | (array[5] & 0xFFL) << 16 | (array[4] & 0xFFL) << 24
                | (array[3] & 0xFFL) << 32 | (array[2] & 0xFFL) << 40 | (array[1] & 0xFFL) << 48 | (array[0] & 0xFFL) << 56;
        return Double.longBitsToDouble(bits);
    }
    
    /**
     * Turns raw value bytes into a Java object by DDict type code. Codes not listed fall back to a
     * String of the bytes, and a NumberFormatException in any case yields null.
     */
    private static Object parseValue(final byte[] array, final int typeCode, final int byteOrder) {
        try {
            switch (typeCode) {
                case 1: {
                    return new Long(readUnsignedInt(array, byteOrder));
                }
                case 2: {
                    // A single trailing zero byte is dropped so that padding does not appear in
                    // the string.
                    if (array[array.length - 1] == 0) {
                        return new String(array, 0, array.length - 1);
                    }
                    return new String(array);
                }
                case 3: {
                    return new Integer(readUnsignedShort(array, byteOrder));
                }
                case 11: {
                    final String s = new String(array);
                    // Only 8- or 10-character dates are accepted; any other length returns null.
                    if (s.length() != 8 && s.length() != 10) {
                        return null;
                    }
                    int year;
                    int month;
                    int day;
                    if (s.indexOf("") != -1) {
                        if (s.length() != 10) {
                            return null;
                        }
                        year = Integer.parseInt(s.substring(0, 4));
                        month = Integer.parseInt(s.substring(5, 7));
                        day = Integer.parseInt(s.substring(8, 10));
                    }
                    else {
                        if (s.length() != 8) {
                            return null;
                        }
                        year = Integer.parseInt(s.substring(0, 4));
                        month = Integer.parseInt(s.substring(4, 6));
                        day = Integer.parseInt(s.substring(6, 8));
                    }
                    // GregorianCalendar months start at zero, hence month - 1. The default lenient
                    // calendar rolls out-of-range fields over instead of rejecting them.
                    return new GregorianCalendar(year, month - 1, day).getTime();
                }
                case 15: {
                    String s = new String(array);
                    // Only the text before the first space is parsed, so trailing space padding
                    // causes no NumberFormatException; a space at index 0 is not trimmed.
                    if (s.indexOf(32) > 0) {
                        s = s.substring(0, s.indexOf(32));
                    }
                    // The result is discarded: this parse validates the text so that bad input
                    // reaches the catch and returns null.
                    Integer.parseInt(new String(s));
                    return new Integer(new String(s));
                }
                case 16: {
                    Float.parseFloat(new String(array));
                    return new Float(new String(array));
                }
                case 19: {
                    // readInt is signed, so a value with the top bit set becomes a negative Long,
                    // unlike case 1.
                    final long value = readInt(array, byteOrder);
                    return new Long(value);
                }
                case 20: {
                    return new Double(readDouble(array, byteOrder));
                }
                case 23: {
                    return new Integer(readSignedShort(array, byteOrder));
                }
                case 26: {
                    return new Float(readFloat(array, byteOrder));
                }
                default: {
                    return new String(array);
                }
            }
        }
        catch (NumberFormatException e) {
            return null;
        }
    }
    
    /**
     * Prints every element of the file named by table entry 5, since a null key list is passed.
     * Each line shows the group and element in hex, the DDict description and the value.
     */
    public static void main(final String[] array) throws Exception {
        final File file = new File(DicomInfoParser.stringTable[5]);
        final Vector<Integer> vector = new Vector<Integer>();
        vector.add(new Integer(466));
        vector.add(new Integer(467));
        vector.add(new Integer(478));
        final Map dcmInfoSet = getDCMInfoSet(file.toURI(), (List)null);
        for (final Integer integer : (Set<Integer>) dcmInfoSet.keySet()) {
            final int tag = integer;
            System.out.println(DicomInfoParser.stringTable[6] + Integer.toHexString(DDict.getGroup(tag)) + DicomInfoParser.stringTable[7] + Integer.toHexString(DDict.getElement(tag)) + DicomInfoParser.stringTable[2] + " " + DDict.getDescription(tag) + DicomInfoParser.stringTable[4] + dcmInfoSet.get(integer));
        }
    }
    
    /**
     * XORs each character with a five-value key chosen by position modulo 5 and interns the
     * result. Because XOR is its own inverse, applying the same key twice returns the input.
     */
    private static String decode(final String s) {
        final char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    static {
        // Each entry is decoded once at class load, and stringTable keeps the same order, so index
        // i of the table matches index i here.
        final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
        final String[] decoded = new String[13];
        for (int i = 0; i < encoded.length; ++i) {
            decoded[i] = decode(encoded[i]);
        }
        stringTable = decoded;
    }
}
