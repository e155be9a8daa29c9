/*
 * Extends java.awt.Font with an optional colour and builds variants of a base font from attribute
 * overrides. getFont reads five override keys held in a static string table and returns the base
 * itself when none is set. Otherwise it builds a new font that mixes override values with base
 * values. The table is filled once in the static initializer, before any method can read it.
 */
package com.miroria.api.print.framework;

import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.ErrorReport;

import java.awt.Color;
import java.awt.Font;

public class FontItem extends Font implements Cloneable {

    /**
     * Package-private and may be null, for example after the three-argument constructor or a
     * getFont call without a colour override.
     */
    Color colour;

    public FontItem(String name, int style, int size) {
        super(name, style, size);
    }

    public FontItem(String name, int style, int size, Color colour) {
        super(name, style, size);
        this.colour = colour;
    }

    /**
     * Copies only the name, style and size of the given font, so colour starts null and callers
     * must set it themselves.
     */
    private FontItem(Font font) {
        super(font.getName(), font.getStyle(), font.getSize());
    }

    public static FontItem getFont(FontItem base, AttributeMap overrides) {
        String fontName = overrides.getString(strings[4]);
        int fontSize = overrides.getInt(strings[5]);
        String bold = overrides.getString(strings[3]);
        String italic = overrides.getString(strings[1]);
        Color colour = overrides.getColour(strings[0]);
        // A size of zero or below counts as unset, as does a null string or colour. If all five
        // are unset, the same base instance is returned rather than a copy.
        if (fontName == null && fontSize <= 0 && bold == null && italic == null && colour == null)
            return base;
        String name = fontName == null ? base.getName() : fontName;
        int size = fontSize > 0 ? fontSize : base.getSize();
        // Each style flag changes only when its key is present: a value equal to strings[2] sets
        // the bit and any other value clears it. For example, a BOLD base with an italic override
        // matching strings[2] gives BOLD|ITALIC.
        int style = base.getStyle();
        if (bold != null)
            if (bold.equals(strings[2]))
                style |= Font.BOLD;
            else
                style &= (~Font.BOLD);
        if (italic != null)
            if (italic.equals(strings[2]))
                style |= Font.ITALIC;
            else
                style &= (~Font.ITALIC);
        // Colour comes only from the overrides, so a name-only override yields a null colour even
        // when the base has one.
        return new FontItem(name, style, size, colour);
    }

    /**
     * deriveFont returns a plain Font, so the result is rewrapped and the colour copied across by
     * hand.
     */
    public FontItem derive(float size) {
        FontItem item = new FontItem(this.deriveFont(size));
        item.colour = colour;
        return item;
    }

    public FontItem derive(int style) {
        return new FontItem(this.deriveFont(style));
    }

    /**
     * Object.clone makes a shallow copy that shares the colour reference; null is returned only
     * after a clone failure has been reported.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException ex) {
            ErrorReport.process(ex);
        }
        return null;
    }
    private static final String[] strings;

    // decodes the XOR-obfuscated string table
    static {
        // A small state machine fills the table. Each pass XORs every char of the current input
        // with a key chosen by position, interns the result and stores it in the current slot.
        // Step -1 fills slot 0, steps 0 to 3 fill slots 1 to 4, and step 4 fills slot 5 and leaves
        // the loop.
        String[] table = new String[6];
        int slot = 0;
        String encoded = "";
        int step = -1;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            while (pos < length) {
                int key;
                // The key cycles over five values by position; position 7 uses key 127 because 7
                // mod 5 = 2.
                switch (pos % 5) {
                    case 0:
                        key = 59;
                        break;
                    case 1:
                        key = 66;
                        break;
                    case 2:
                        key = 127;
                        break;
                    case 3:
                        key = 127;
                        break;
                    default:
                        key = 108;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            String value = new String(chars).intern();
            switch (step) {
                case 0:
                    table[slot] = value;
                    slot = 2;
                    encoded = "";
                    step = 1;
                    continue;
                case 1:
                    table[slot] = value;
                    slot = 3;
                    encoded = "";
                    step = 2;
                    continue;
                case 2:
                    table[slot] = value;
                    slot = 4;
                    encoded = "";
                    step = 3;
                    continue;
                case 3:
                    table[slot] = value;
                    slot = 5;
                    encoded = "";
                    step = 4;
                    continue;
                case 4:
                    table[slot] = value;
                    break decode;
                default:
                    table[slot] = value;
                    slot = 1;
                    encoded = "";
                    step = 0;
                    continue;
            }
        }
        // Assigned only once all six slots are filled, so getFont never sees a partly built table.
        strings = table;
    }

}
