/*
 * A PrintStream that writes indented XML-like markup: the constructor prints a header line, then
 * callers open elements with startTag or startAttrTag, add attributes through the writeAttr and
 * writeEnum overloads, write escaped text with writeText and close with endTag. Indentation lives
 * in curIndent and moves in steps of four. The newLine and textPending flags are shared by the tag
 * writers, checknl, writeIndent and writeText, so a line break or an indent is only emitted when
 * the next piece of output asks for it. Attribute values come from ValueFormat, the number
 * formatter or XMLUtils.format.
 */
package com.miroria.api.utils.xml;

import com.miroria.api.utils.ValueFormat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

//ostream object for writing xml files
public class XMLOutputStream extends PrintStream {
    /**
     * Current indentation in spaces; indentRight and indentLeft change it by four, and
     * writeIndent() prints it.
     */
    protected int curIndent = 0;
    /**
     * Set once an opening tag is finished; checknl consumes it to print the deferred '\n' before
     * the next indent.
     */
    boolean newLine = false;
    /**
     * Example: format.format(3.14159) gives "3.14". The English symbols keep '.' as the decimal
     * separator whatever the default locale is.
     */
    DecimalFormat format;
    /**
     * Set by writeText so that the next writeIndent prints no spaces and closing output stays
     * directly after the text.
     */
    boolean textPending = false;
    /**
     * Read by indentLeft, which throws AssertionError on negative indentation only when assertions
     * are enabled for this class.
     */
    private static final boolean assertionsOff;

    /**
     * When true, the writers below skip their guard checks and the XMLUtils helpers return strings
     * unescaped.
     */
    public static boolean debug;

    private static final String[] strs;

    /**
     * PrintStream is created with autoflush on and the charset name strs[4]; an unsupported name
     * throws UnsupportedEncodingException. The header is printed here, so it is always the first
     * line.
     */
    public XMLOutputStream(OutputStream out) throws UnsupportedEncodingException {
        super(out, true, strs[4]);
        format = new DecimalFormat();
        format.setMaximumFractionDigits(2);
        format.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ENGLISH));

        println(strs[3]);
    }

    /**
     * Each attribute begins with a space, so consecutive attributes stay separated from the tag
     * name and from each other.
     */
    public void writeAttr(String label, String value) {
        print(" " + label + strs[0] + XMLUtils.format(value) + "");
    }

    public void writeAttr(String label, int value) {
        print(" ");
        print(label);
        print(strs[0] + value + "");
    }

    /**
     * Example: 1.239 is written as "1.24", because of the two-digit limit on format.
     */
    public void writeAttr(String label, double value) {
        print(" ");
        print(label);
        print(strs[0] + format.format(value) + "");
    }

    /**
     * Outside debug, a false value writes nothing, so a missing attribute is read as false.
     */
    public void writeAttr(String label, boolean val) {
        if (!debug) {
            if (!val)
                return;
            print(" ");
            print(label);
        }
        print(strs[5]);
    }

    public void writeAttr(String label, float[] vals) {
        if (!debug) {
            if (vals == null)
                return;
            print(" ");
            print(label);
        }
        print(strs[0] + ValueFormat.format(vals) + "");
    }

    /**
     * Identity transforms are omitted; a null tx throws NullPointerException at isIdentity.
     */
    public void writeAttr(String name, AffineTransform tx) {
        if (!debug) {
            if (tx.isIdentity())
                return;
            print(" ");
            print(name);
        }
        print(strs[0] + ValueFormat.format(tx) + "");
    }

    public void writeAttr(String label, Point2D p) {
        print(" ");
        print(label);
        print(strs[0] + ValueFormat.format(p) + "");
    }

    public void writeAttr(String label, Dimension d) {
        print(" ");
        print(label);
        print(strs[0] + ValueFormat.format(d) + "");
    }

    public void writeAttr(String name, Color c) {
        print(" ");
        print(name);
        print(strs[0] + ValueFormat.format(c) + "");
    }

    /**
     * Example: with three enums, val 2 writes enums[2], while val 3 or -1 writes nothing.
     */
    public void writeEnum(String label, int val, String[] enums) {
        if (debug || val >= 0) {
            if (val < enums.length) {
                print(" ");
                print(label);
                print(strs[0] + enums[val] + "");
            }
        }
    }

    /**
     * Outside debug, if text was just written, this consumes textPending and prints no spaces;
     * otherwise it prints a pending newline and then indent spaces, e.g. eight spaces for indent
     * 8.
     */
    public void writeIndent(int indent) {
        checknl();

        int i = textPending ? 1 : 0;
        if (!debug) {
            if (textPending) {
                textPending = false;
                return;
            }
            i = 0;
        }
        for (; i < indent; i++) {
            print(' ');
            if (debug)
                break;
        }
    }

    public void writeIndent() {
        writeIndent(curIndent);
    }

    public void indentRight() {
        curIndent += 4;
    }

    /**
     * With assertions off, a negative value is clamped back to 0.
     */
    public void indentLeft() {
        curIndent -= 4;
        if (!debug && !assertionsOff && curIndent < 0)
            throw new AssertionError();
        if (!debug && curIndent < 0)
            curIndent = 0;
    }

    public void checknl() {
        if (!debug) {
            if (!newLine)
                return;
            print('\n');
        }
        newLine = false;
    }

    /**
     * Clears newLine so that no break is inserted between the tag and its text.
     */
    public void writeText(String text) {
        print(XMLUtils.format(text));
        newLine = false;
        textPending = true;
    }

    public void startTag(String tag) {
        writeIndent();
        indentRight();
        print("" + tag + "");
        newLine = true;
    }

    /**
     * Leaves the tag open and sets no newLine, so the following writeAttr calls stay on the same
     * line until endAttr.
     */
    public void startAttrTag(String tag) {
        writeIndent();
        indentRight();
        print("" + tag);
    }

    public void endAttr() {
        print("");
        newLine = true;
    }

    /**
     * Closes on the current line without writing an indent.
     */
    public void endTag() {
        indentLeft();
        println(strs[2]);
    }

    /**
     * indentLeft runs first so the closing tag lines up with its opening tag: a tag opened at 4
     * moves curIndent to 8, and this brings it back to 4.
     */
    public void endTag(String tag) {
        indentLeft();
        writeIndent();
        println(strs[1] + tag + "");
    }

    static {
        // decodes the XOR-masked string table
        String[] encoded = {"", "", "", "", "", ""};
        strs = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int j = 0;
            while (j < chars.length) {
                int key;
                // The key cycles with the character position modulo 5, so positions 0, 5 and 10
                // share one key.
                switch (j % 5) {
                    case 0:
                        key = 99; break;
                    case 1:
                        key = 86; break;
                    case 2:
                        key = 56; break;
                    case 3:
                        key = 34; break;
                    default:
                        key = 54; break;
                }
                chars[j] = (char) (chars[j] ^ key);
                j++;
            }
            strs[n] = new String(chars).intern();
        }

        // The assertion status is read once, when the class is loaded.
        assertionsOff = !XMLOutputStream.class.desiredAssertionStatus();
    }
}
