/*
 * Base for outgoing messages built on SendMessage, which subclasses fill through addData.
 * buildSegment reads named variables from a RecordTree, converts and truncates each one, places it
 * at a field and component position of one Segment, and appends that segment. The static
 * skipChecks flag is shared by every instance and by LifeCycle, and it changes what both
 * buildSegment and convertAndTruncate produce.
 */
package com.miroria.app.interfaces.lifecycle;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.converters.Cyrillic;
import com.miroria.api.utils.converters.Czech;
import com.miroria.api.utils.converters.Greeklish;
import com.miroria.api.utils.converters.Pinyin;
import com.miroria.api.utils.converters.Polish;
import com.miroria.app.interfaces.hl7.Segment;
import com.miroria.app.interfaces.hl7.SendMessage;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Common base class of the LifeCycle messages.
 */
public abstract class LCMessage extends SendMessage {

    /**
     * Table entry 5 is also the default for the language setting, so when no setting exists
     * convertAndTruncate leaves text unconverted.
     */
    LCMessage(String messageId, String caller) {
        super(caller, messageId, lookupStrings[8], lookupStrings[7], lookupStrings[10], null);
        addField("", 14);
        language = AProperties.get(lookupStrings[6], lookupStrings[5]);
    }

    /**
     * Field 2 always gets a value: the converted variable cut to 30 characters, or the current
     * record id when the variable is absent or skipChecks is set.
     */
    protected void buildSegment(RecordTree r) {
        boolean skip = LCMessage.skipChecks;
        Segment s = new Segment(lookupStrings[11]);
        Variable v = r.get(lookupStrings[22], null);
        if (!skip && v != null) {
            s.addField(convertAndTruncate(v.toString(), 30), 2);
        } else {
            s.addField("" + r.getCurrentRecordId(lookupStrings[14]), 2);
        }
        v = r.get(lookupStrings[17], null);
        // Fields 5 through 14 are written only when skipChecks is off, and each optional variable
        // is left out when r has no value for it.
        if (!skip) {
            if (v != null) {
                s.addField(convertAndTruncate(v.toString(), 50), 5, 1);
            }
            v = r.get(lookupStrings[23], null);
            if (v != null) {
                s.addField(convertAndTruncate(v.toString(), 50), 5, 2);
            }
            s.addField(lookupStrings[13], 6, 1);
            v = r.get(lookupStrings[19], null);
            if (v != null) {
                Date d = v.toDate();
                s.addField(
                        dateFormat.format(d),
                        7);
            }
            v = r.get(lookupStrings[18], null);
            if (v != null) {
                // A multi-line value is split on newlines: the first line goes to component 1, the
                // second to component 2, and any further lines are dropped.
                String[] b = v.toString().split("\n");
                s.addField(convertAndTruncate(b[0], 40), 11, 1);
                if (b.length > 1) {
                    s.addField(convertAndTruncate(b[1], 40), 11, 2);
                }
            }
            v = r.get(lookupStrings[24], null);
            if (v != null) {
                s.addField(convertAndTruncate(v.toString(), 30), 11, 3);
            }
            v = r.get(lookupStrings[12], null);
            if (v != null) {
                s.addField(convertAndTruncate(v.toString(), 10), 11, 5);
            }
            v = r.get(lookupStrings[15], null);
            if (v != null) {
                s.addField(convertAndTruncate(v.toString(), 15), 13, 1);
            }
            v = r.get(lookupStrings[16], null);
            if (v != null) {
                s.addField(convertAndTruncate(v.toString(), 40), 13, 4);
            }
            v = r.get(lookupStrings[20], null);
            if (v != null) {
                s.addField(convertAndTruncate(v.toString(), 15), 14);
            }
            v = r.get(lookupStrings[21], null);
        }
        // Maps the integer from entry 21 to the code in field 10: 1 or less gives 53, 2 gives 51,
        // 3 gives 52, 4 gives 54, and 5 or more gives 60. An absent variable leaves n at 0, so the
        // code is 53. With skipChecks set, n of 1 or more gives 60 and anything else gives 0.
        int n = 0;
        if (skip || v != null)
            n = v.toInt();
        int c = 0;
        if (!skip) {
            if (n <= 1)
                c = 53;
            else if (n == 2)
                c = 51;
            else if (n == 3)
                c = 52;
            else if (n == 4)
                c = 54;
            else if (n >= 5)
                c = 60;
        } else if (n >= 1) {
            c = 60;
        }
        s.addField(c + "", 10);

        addSegment(s);
    }

    /**
     * Adds the data of the given record tree to the message.
     *
     * @param c data to add
     */
    abstract void addData(RecordTree c);
    private static final String[] lookupStrings;

    // Decodes the XOR-obfuscated lookup strings
    static {
        // Fills the 25-entry table once at class initialization, before any instance field such as
        // dateFormat reads it.
        String[] strings = new String[25];
        for (int n = 0; n < strings.length; n++) {
            char[] rt = "".toCharArray();
            for (int i = 0; i < rt.length; i++) {
                int key;
                switch (i % 5) {
                    case 0: key = 0x5b; break;
                    case 1: key = 0x43; break;
                    case 2: key = 0x15; break;
                    case 3: key = 0x18; break;
                    default: key = 0x16; break;
                }
                rt[i] = (char) (rt[i] ^ key);
            }
            strings[n] = new String(rt).intern();
        }
        lookupStrings = strings;
    }

    protected DateFormat dateFormat = new SimpleDateFormat(lookupStrings[9]);
    protected DecimalFormat numberFormat2 = (DecimalFormat) DecimalFormat.getInstance(Locale.UK);
    protected int sequence = 1;
    String language;

    /**
     * Setting this changes buildSegment, convertAndTruncate and the result of
     * LifeCycle.requestResults.
     */
    public static boolean skipChecks = false;

    /**
     * Converts the text according to the configured language and truncates it to max characters.
     */
    protected String convertAndTruncate(String s, int max) {
        // With skipChecks set, language conversion is bypassed and s comes back unchanged for any
        // max of 1 or more.
        boolean skip = LCMessage.skipChecks;
        if (skip) {
            int matched = s.equals(lookupStrings[5]) ? 1 : 0;
            if (matched > max)
                return s.substring(0, max);
            return s;
        }
        if (s == null)
            return null;
        // Only the first branch whose language matches and whose converter accepts s is used, so
        // at most one converter runs.
        if (!language.equals(lookupStrings[5])) {
            if (language.equals(lookupStrings[2]) && Cyrillic.canConvert(s))
                s = Cyrillic.convert(s);
            else if (language.equals(lookupStrings[3]) && Czech.canConvert(s))
                s = Czech.convert(s);
            else if (language.equals(lookupStrings[1]) && Greeklish.canConvert(s))
                s = Greeklish.convert(s);
            else if (language.equals(lookupStrings[4]) && Pinyin.canConvert(s))
                s = Pinyin.convert(s);
            else if (language.equals(lookupStrings[0]) && Polish.canConvert(s))
                s = Polish.convert(s);
        }
        // Truncation counts characters after conversion, so a 45-character result with max 40
        // keeps its first 40.
        if (s.length() > max)
            return s.substring(0, max);
        return s;
    }
}
