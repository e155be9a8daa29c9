/*
 * Builds one outgoing segment line from values placed at 1-based field positions, then joins it
 * back into text. Each slot holds null, a plain String, or a list of component Strings. toString
 * writes the segment id, then each field followed by '|', joining components with '^', and ends
 * with a carriage return. The timestamp and message id helpers format the current clock values
 * with a shared DecimalFormat that is built in the static block.
 */
package com.miroria.app.interfaces.hl7;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Segment {
    private String segmentId;
    /**
     * Index n holds field n + 1; missing positions are null and print as nothing between bars.
     */
    private ArrayList fields = new ArrayList();

    private static DecimalFormat numberFormat;
    public static boolean bypassChecks = false;

    public Segment(String segmentId) {
        this.segmentId = segmentId;
    }

    /**
     * Pads with nulls up to position i, then overwrites that slot, so addField("x", 3) on an empty
     * segment gives [null, null, "x"]. toString then prints "ID|||x|\r" for id "ID". An earlier
     * component list at that position is replaced.
     */
    public void addField(String value, int i) {
        if (i < 1) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        while (i > this.fields.size()) {
            this.fields.add((Object) null);
        }
        this.fields.set(i - 1, value);
    }

    public void addField(String value, int i, int i2) {
        if (i < 1) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        if (i2 < 1) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        while (i > this.fields.size()) {
            this.fields.add((Object) null);
        }
        // If the slot already holds a plain String, this cast throws ClassCastException; a null
        // slot gets a new component list.
        ArrayList arrayList = (ArrayList) this.fields.get(i - 1);
        if (arrayList == null) {
            arrayList = new ArrayList();
            this.fields.set(i - 1, arrayList);
        }
        // Components are padded and set with the same 1-based rule as fields, so component 2 of an
        // empty field prints as "^value".
        while (i2 > arrayList.size()) {
            arrayList.add((Object) null);
        }
        arrayList.set(i2 - 1, value);
    }

    /**
     * Stores the current time text at field i and returns the same string, so callers can reuse
     * it.
     */
    public String addTimestamp(int i) {
        String string = this.getTimestamp();
        this.addField(string, i);
        return string;
    }

    public String getTimestamp() {
        StringBuffer stringBuffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        stringBuffer.append(calendar.get(1));
        // Calendar.MONTH is 0-based, hence the + 1. Each part after the year passes through
        // numberFormat, so its width follows that pattern.
        stringBuffer.append(numberFormat.format(calendar.get(2) + 1));
        stringBuffer.append(numberFormat.format(calendar.get(5)));
        stringBuffer.append(numberFormat.format(calendar.get(11)));
        stringBuffer.append(numberFormat.format(calendar.get(12)));
        stringBuffer.append(numberFormat.format(calendar.get(13)));
        return stringBuffer.toString();
    }

    /**
     * Builds the same clock text as getTimestamp with milliseconds (Calendar field 14) appended.
     * It reads its own Calendar instance and then stores the result at field i.
     */
    public String addMsgId(int i) {
        StringBuffer stringBuffer = new StringBuffer();
        Calendar calendar = Calendar.getInstance();
        stringBuffer.append(calendar.get(1));
        stringBuffer.append(numberFormat.format(calendar.get(2) + 1));
        stringBuffer.append(numberFormat.format(calendar.get(5)));
        stringBuffer.append(numberFormat.format(calendar.get(11)));
        stringBuffer.append(numberFormat.format(calendar.get(12)));
        stringBuffer.append(numberFormat.format(calendar.get(13)));
        stringBuffer.append(numberFormat.format(calendar.get(14)));
        String string = stringBuffer.toString();
        this.addField(string, i);
        return string;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer(this.segmentId);
        stringBuffer.append('|');
        for (int n = 0; n < this.fields.size(); n++) {
            Object field = this.fields.get(n);
            if (field != null) {
                // A field is either a plain String written as is or a component list; null
                // components inside a list still get their '^' so positions are kept.
                if (field instanceof String) {
                    stringBuffer.append((String) field);
                } else {
                    ArrayList components = (ArrayList) field;
                    for (int n2 = 0; n2 < components.size(); n2++) {
                        if (n2 > 0) {
                            stringBuffer.append('^');
                        }
                        if (components.get(n2) != null) {
                            stringBuffer.append((String) components.get(n2));
                        }
                    }
                }
            }
            // Every field, null or not, is followed by a bar, so the line always ends with '|'
            // before the '\r'.
            stringBuffer.append('|');
        }
        stringBuffer.append('\r');
        return stringBuffer.toString();
    }

    private static final String strings;

    // XOR-decodes the number format pattern with a five-value key.
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        strings = new String(chars).intern();
        // numberFormat is ready once the class is initialized, which is before any timestamp
        // method can run.
        numberFormat = new DecimalFormat(strings);
    }
}
