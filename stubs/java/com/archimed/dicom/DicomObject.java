// Stand-in for the commercial DICOM toolkit com.archimed.dicom: DicomObject, a DICOM data set (attributes by dictionary index), read and written as Part 10 files.
package com.archimed.dicom;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

/**
 * A DICOM data set: attributes named by their DDict index (or by group and element with the
 * *_ge methods), each with a list of values. The values are: String for text VRs and DS, TM,
 * DT, UI; DDate for DA; Integer for IS, US, SS, SL; Long for UL; Float for FL; Double for FD;
 * ATValue for AT; byte[] for OB, OW, OF and unknown VRs (little endian); DicomObject for the
 * items of a sequence. Encapsulated (compressed) pixel data holds its fragments, the first
 * being the offset table.
 * <p>
 * read takes a Part 10 file (preamble, "DICM", file meta information) or a bare data set;
 * write writes either, in the transfer syntax of the file meta information (implicit or
 * explicit VR little endian, explicit VR big endian, deflated).
 */
public class DicomObject {

    /** An attribute: its tag, VR type code and values. */
    static final class Element {
        final int index;
        final int tag;
        int vr;
        final List<Object> values = new ArrayList<>();
        /** pixel data held as fragments (encapsulated transfer syntaxes) */
        boolean encapsulated;

        Element(int index, int tag, int vr) {
            this.index = index;
            this.tag = tag;
            this.vr = vr;
        }
    }

    /** The attributes by tag (as an unsigned number: group, then element). */
    final TreeMap<Long, Element> elements = new TreeMap<>();
    private DicomObject fileMetaInformation;

    public DicomObject() {
    }

    // ---- values by index

    /** Sets the attribute to this one value (null: present with no value). */
    public void set(int dname, Object value) throws DicomException {
        Element element = element(dname, true);
        int dictionaryVR = DDict.getTypeCode(dname);
        if (dictionaryVR != VR.UN) {
            // a new value takes the dictionary's VR (a read one may differ, e.g. OB pixel data)
            element.vr = dictionaryVR;
        }
        Object coded = value == null ? null : coerce(element, value);
        element.values.clear();
        element.encapsulated = false;
        if (coded != null) {
            element.values.add(coded);
        }
    }

    /** Sets value number index of the attribute; index may be one past the last value, to add one. */
    public void set(int dname, Object value, int index) throws DicomException {
        Element element = element(dname, true);
        if (index < 0 || index > element.values.size()) {
            throw new DicomException("value " + index + " of " + describe(dname) + " cannot be set: it has "
                    + element.values.size() + " values");
        }
        Object coded = coerce(element, value);
        if (index == element.values.size()) {
            element.values.add(coded);
        } else {
            element.values.set(index, coded);
        }
    }

    /** The first value of the attribute, or null. */
    public Object get(int dname) {
        return get(dname, 0);
    }

    /** Value number index of the attribute, or null. */
    public Object get(int dname, int index) {
        Element element = element(dname, false);
        if (element == null || index < 0 || index >= element.values.size()) {
            return null;
        }
        return element.values.get(index);
    }

    /** The first value as text, or null. */
    public String getS(int dname) throws DicomException {
        return getS(dname, 0);
    }

    /** Value number index as text, or null. */
    public String getS(int dname, int index) throws DicomException {
        Element element = element(dname, false);
        if (element == null) {
            return null;
        }
        if (element.values.size() == 1 && element.values.get(0) instanceof byte[] && element.vr == VR.UN) {
            // an attribute whose VR is not known: its bytes read as text, values split at '\'
            String[] parts = text((byte[]) element.values.get(0)).split("\\\\", -1);
            return index >= 0 && index < parts.length ? parts[index].trim() : null;
        }
        if (index < 0 || index >= element.values.size()) {
            return null;
        }
        return asText(element.values.get(index));
    }

    /** The first value as a number; 0 when the attribute has no value. */
    public int getI(int dname) throws DicomException {
        return getI(dname, 0);
    }

    /** Value number index as a number; 0 when there is no such value. */
    public int getI(int dname, int index) throws DicomException {
        Object value = get(dname, index);
        if (value == null) {
            String text = getS(dname, index);
            value = text == null ? null : text;
        }
        return asInt(dname, value);
    }

    /** The number of values of the attribute; 0 when it is absent. */
    public int getSize(int dname) {
        Element element = element(dname, false);
        return element == null ? 0 : element.values.size();
    }

    /** Value number index of an AT attribute, or null. */
    public ATValue getATValue(int dname, int index) throws DicomException {
        Object value = get(dname, index);
        if (value == null || value instanceof ATValue) {
            return (ATValue) value;
        }
        if (value instanceof byte[] && ((byte[]) value).length >= 4) {
            byte[] b = (byte[]) value;
            return new ATValue((b[0] & 0xff) | (b[1] & 0xff) << 8, (b[2] & 0xff) | (b[3] & 0xff) << 8);
        }
        throw new DicomException(describe(dname) + " holds no tag: " + value);
    }

    // ---- values by group and element

    public Object get_ge(int group, int element) {
        return get(DDict.lookupDDict(group, element));
    }

    public Object get_ge(int group, int element, int index) {
        return get(DDict.lookupDDict(group, element), index);
    }

    public String getS_ge(int group, int element) throws DicomException {
        return getS(DDict.lookupDDict(group, element));
    }

    public String getS_ge(int group, int element, int index) throws DicomException {
        return getS(DDict.lookupDDict(group, element), index);
    }

    public int getI_ge(int group, int element) throws DicomException {
        return getI(DDict.lookupDDict(group, element));
    }

    public int getSize_ge(int group, int element) {
        return getSize(DDict.lookupDDict(group, element));
    }

    // ---- the whole

    /** Removes the attribute. */
    protected void remove(int dname) {
        elements.remove(DDict.getTag(dname) & 0xffffffffL);
    }

    /** Removes every attribute and the file meta information. */
    public void clear() {
        elements.clear();
        fileMetaInformation = null;
    }

    /** The file meta information read with the file, or set; null when there is none. */
    public DicomObject getFileMetaInformation() {
        return fileMetaInformation;
    }

    public void setFileMetaInformation(DicomObject fmi) {
        this.fileMetaInformation = fmi;
    }

    /**
     * Reads a Part 10 file (its preamble, "DICM", file meta information and data set) or a bare
     * data set, adding its attributes to this object. The stream is read to its end.
     */
    public void read(InputStream in) throws IOException, DicomException {
        DicomCodec.readFile(this, in);
    }

    /**
     * Writes the data set: as a Part 10 file when fileFormat is true (in the transfer syntax of
     * the file meta information, made from the data set when there is none: explicit VR little
     * endian), else the bare data set in implicit VR little endian.
     */
    public void write(OutputStream out, boolean fileFormat) throws IOException, DicomException {
        if (fileFormat) {
            DicomCodec.writeFile(this, out);
        } else {
            DicomCodec.writeDataSet(this, out, TransferSyntax.ImplicitVRLittleEndian);
        }
    }

    /**
     * Reads a bare data set coded in the transfer syntax (a TransferSyntax constant), as a
     * DIMSE message carries it, adding its attributes to this object.
     */
    public void readDataSet(InputStream in, int transferSyntax) throws IOException, DicomException {
        DicomCodec.readDataSet(this, in, transferSyntax);
    }

    /** Writes the bare data set coded in the transfer syntax (a TransferSyntax constant). */
    public void writeDataSet(OutputStream out, int transferSyntax) throws IOException, DicomException {
        DicomCodec.writeDataSet(this, out, transferSyntax);
    }

    /** Prints every attribute: tag, VR, name and values (sequences item by item). */
    public void dumpVRs(OutputStream out) throws IOException {
        PrintStream print = out instanceof PrintStream ? (PrintStream) out
                : new PrintStream(out, false, StandardCharsets.UTF_8.name());
        dump(print, "");
        print.flush();
    }

    @Override
    public String toString() {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        PrintStream print = new PrintStream(bytes, true);
        dump(print, "");
        return bytes.toString();
    }

    // ---- inside the toolkit

    /** The attributes in tag order. */
    Collection<Element> elements() {
        return elements.values();
    }

    Element element(int dname, boolean create) {
        int tag = DDict.getTag(dname);
        long key = tag & 0xffffffffL;
        Element element = elements.get(key);
        if (element == null && create) {
            element = new Element(dname, tag, DDict.getTypeCode(dname));
            elements.put(key, element);
        }
        return element;
    }

    /** Adds a read attribute (replacing one of the same tag). */
    void put(Element element) {
        elements.put(element.tag & 0xffffffffL, element);
    }

    private void dump(PrintStream out, String indent) {
        for (Element e : elements.values()) {
            String vr = e.vr == VR.OX ? "OX" : VR.name(e.vr);
            out.print(indent + String.format("(%04X,%04X) %s %s", e.tag >>> 16, e.tag & 0xffff, vr,
                    DDict.getDescription(e.index)));
            if (e.vr == VR.SQ) {
                out.println(" (" + e.values.size() + " items)");
                int n = 1;
                for (Object item : e.values) {
                    out.println(indent + "  > item " + n++);
                    if (item instanceof DicomObject) {
                        ((DicomObject) item).dump(out, indent + "    ");
                    }
                }
                continue;
            }
            StringBuilder line = new StringBuilder();
            for (Object value : e.values) {
                if (line.length() > 0) {
                    line.append('\\');
                }
                if (value instanceof byte[]) {
                    line.append('[').append(((byte[]) value).length).append(" bytes]");
                } else if (value instanceof DicomObject) {
                    line.append("[item]");
                } else {
                    line.append(asText(value));
                }
            }
            if (line.length() > 200) {
                line.setLength(200);
                line.append("...");
            }
            out.println(": " + line);
        }
    }

    private static String describe(int dname) {
        return String.format("(%04X,%04X) %s", DDict.getGroup(dname), DDict.getElement(dname),
                DDict.getDescription(dname));
    }

    static String text(byte[] bytes) {
        int end = bytes.length;
        while (end > 0 && (bytes[end - 1] == 0 || bytes[end - 1] == ' ')) {
            end--;
        }
        return new String(bytes, 0, end, StandardCharsets.ISO_8859_1);
    }

    static String asText(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            return text((byte[]) value);
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 1e15) {
                return Long.toString((long) d);
            }
        }
        return value.toString();
    }

    private static int asInt(int dname, Object value) throws DicomException {
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = asText(value).trim();
        if (text.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                throw new DicomException(describe(dname) + " is not a number: \"" + text + "\"");
            }
        }
    }

    /** The value in the form the attribute's VR holds. */
    private static Object coerce(Element element, Object value) throws DicomException {
        int vr = element.vr;
        try {
            if (value instanceof String && ((String) value).isEmpty() && vr != VR.SQ) {
                return "";
            }
            switch (vr) {
                case VR.SQ:
                    if (value instanceof DicomObject) {
                        return value;
                    }
                    break;
                case VR.DA:
                    if (value instanceof DDate) {
                        return value;
                    }
                    if (value instanceof java.util.Date) {
                        return new DDate((java.util.Date) value);
                    }
                    if (value instanceof String) {
                        return new DDate((String) value);
                    }
                    break;
                case VR.IS:
                case VR.US:
                case VR.SS:
                case VR.SL:
                    if (value instanceof Number) {
                        return ((Number) value).intValue();
                    }
                    if (value instanceof String) {
                        return Integer.valueOf(((String) value).trim());
                    }
                    break;
                case VR.UL:
                    if (value instanceof Number) {
                        return ((Number) value).longValue();
                    }
                    if (value instanceof String) {
                        return Long.valueOf(((String) value).trim());
                    }
                    break;
                case VR.FL:
                    if (value instanceof Number) {
                        return ((Number) value).floatValue();
                    }
                    if (value instanceof String) {
                        return Float.valueOf(((String) value).trim());
                    }
                    break;
                case VR.FD:
                    if (value instanceof Number) {
                        return ((Number) value).doubleValue();
                    }
                    if (value instanceof String) {
                        return Double.valueOf(((String) value).trim());
                    }
                    break;
                case VR.AT:
                    if (value instanceof ATValue) {
                        return value;
                    }
                    if (value instanceof Integer) {
                        int tag = (Integer) value;
                        return new ATValue(tag >>> 16, tag & 0xffff);
                    }
                    break;
                case VR.OB:
                case VR.OW:
                case VR.OF:
                case VR.OX:
                    if (value instanceof byte[]) {
                        return value;
                    }
                    break;
                case VR.UN:
                    if (value instanceof byte[] || value instanceof String || value instanceof DicomObject) {
                        if (value instanceof DicomObject) {
                            element.vr = VR.SQ;
                        }
                        return value;
                    }
                    if (value instanceof Number || value instanceof DDate) {
                        return value.toString();
                    }
                    break;
                default:
                    // text VRs (DS included)
                    if (value instanceof String) {
                        return value;
                    }
                    if (value instanceof Number || value instanceof DDate) {
                        return asText(value);
                    }
                    break;
            }
        } catch (NumberFormatException e) {
            throw new IllegalValueException(describe(element.index) + " (" + VR.name(vr) + ") cannot take \"" + value + "\"");
        }
        throw new IllegalValueException(describe(element.index) + " (" + VR.name(vr) + ") cannot take a "
                + value.getClass().getSimpleName());
    }
}
