/*
 * Holds the content and styling of one table cell in one of two modes: a plain string with an
 * optional font, or a PFParagraph of attributed text. The PFParagraph constructor and
 * setText(PFParagraph) switch on the mode flag, and from then on the plain-string mutators return
 * without changing anything. getText, toString and isEmpty read whichever content the flag
 * selects. Colours, border style, alignment and margins are plain fields, read and written through
 * getters and setters.
 */
package com.miroria.api.print.framework;

import java.awt.Color;
import java.awt.Graphics2D;
import java.text.AttributedCharacterIterator;
import java.util.Hashtable;

public class PFTableCell extends PFPrintObject {
    protected String text;
    /**
     * Starts as a fresh PFParagraph, so a cell built from plain text still returns a paragraph
     * object from getAttributedText.
     */
    protected PFParagraph attributedText = new PFParagraph();
    /**
     * Selects which content is live; no shown method sets it back to false once it is true.
     */
    protected boolean usesAttributedText = false;
    /**
     * Stays null after the String-only and no-argument constructors; only the two-argument
     * constructor puts DEFAULT_FONT in place of a null font.
     */
    protected FontItem font;

    /**
     * Built once at class load by passing the masked constant through decode.
     */
    private static final String DEFAULT_FONT_NAME = decode("");

    /**
     * Public and non-final; constructors copy the reference, so reassigning it only affects cells
     * built afterwards.
     */
    static public FontItem DEFAULT_FONT = new FontItem(DEFAULT_FONT_NAME, 0, 10);

    /**
     * Defaults come from PFTable, so a cell uses the table's colours unless a setter overrides
     * them.
     */
    protected Color backgroundColor = PFTable.DEFAULT_BACKGROUND;
    protected Color borderColor = PFTable.DEFAULT_BORDER_COLOR;
    protected int borderStyle = 15;

    protected PFAlignment align = null;
    protected float horizontalMargin = 0.2f;
    protected float verticalMargin = 0.2f;

    protected final Hashtable<AttributedCharacterIterator.Attribute, Object> attributes =
            new Hashtable<AttributedCharacterIterator.Attribute, Object>();

    /**
     * Reverses the XOR masking applied to the string constants.
     */
    private static String decode(String masked) {
        // Each character is XORed with one of five masks chosen by its index modulo 5, so index 7
        // uses the case 2 mask. Running the same masks again restores the input, and interning
        // lets equal constants share one instance.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 125;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 62;
                    break;
                case 3:
                    mask = 27;
                    break;
                default:
                    mask = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public PFTableCell(String text, FontItem font) {
        this.text = text;
        if (font == null)
            this.font = DEFAULT_FONT;
        else
            this.font = font;
    }

    public PFTableCell(String text) {
        this.text = text;
    }

    public PFTableCell() {
    }

    public PFTableCell(PFParagraph attributedText) {
        this.usesAttributedText = true;
        this.attributedText = attributedText;
    }

    public String toString() {
        if (usesAttributedText) {
            return attributedText.toString();
        } else {
            return text;
        }
    }

    public FontItem getFont() {
        return font;
    }

    public void setFont(FontItem font) {
        this.font = font;
    }

    public String getText() {
        if (usesAttributedText) {
            return attributedText.toString();
        } else {
            return text;
        }
    }

    public PFParagraph getAttributedText() {
        return attributedText;
    }

    public void setText(String text) {
        // In attributed mode the call is silently ignored, so plain text cannot replace a
        // paragraph once one is set.
        if (usesAttributedText) {
            return;
        }
        this.text = text;
    }

    /**
     * Replaces the object's previous content with ATTRIBUTEDTEXT.
     */
    public void setText(PFParagraph attributedText) {
        // Switches the cell to attributed mode for good; the old plain string stays in the text
        // field but getText and toString no longer return it.
        this.usesAttributedText = true;
        this.attributedText = attributedText;
    }

    /**
     * Returns true if this cell contains attributed text.
     */
    public boolean usesAttributedText() {
        return usesAttributedText;
    }

    public void setBorderStyle(int i) {
        borderStyle = i;
    }

    public int getBorderStyle() {
        return borderStyle;
    }

    public void append(String text) {
        if (usesAttributedText) {
            return;
        }
        // A null text is replaced rather than concatenated, because += on null would prefix the
        // literal "null". For example, null then append("a") gives "a", and "a" then append("b")
        // gives "ab".
        if (this.text == null) {
            this.text = text;
            return;
        }
        this.text += text;
    }

    public void append(PFParagraph label) {
        if (usesAttributedText) {
            return;
        }
    }

    public void appendLine(String text) {
        if (usesAttributedText) {
            return;
        }
        // Uses the same null handling as append; otherwise a newline separates the parts, so "a"
        // then appendLine("b") gives "a\nb".
        if (this.text == null) {
            this.text = text;
            return;
        }
        this.text += "\n";
        this.text += text;
    }

    public void appendLine(PFParagraph appendedLabel) {
        if (!usesAttributedText) {
            return;
        }
        if (this.attributedText.toString() == null) {
        }
    }

    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public void setBorderColor(Color borderColor) {
        this.borderColor = borderColor;
    }

    public Color getBorderColor() {
        return borderColor;
    }

    public void setAlign(PFAlignment align) {
        this.align = align;
    }

    /**
     * Specifies where the label should appear in the cell.
     */
    public PFAlignment getAlign() {
        return align;
    }

    /**
     * Sets the horizontal whitespace between the cell contents and the cell's border.
     */
    public void setHorizontalMargin(float percent) {
        horizontalMargin = percent;
    }

    public float getHorizontalMargin() {
        return horizontalMargin;
    }

    /**
     * Sets the vertical whitespace between the cell contents and the cell's border.
     */
    public void setVerticalMargin(float percent) {
        verticalMargin = percent;
    }

    public float getVerticalMargin() {
        return verticalMargin;
    }

    public boolean isEmpty() {
        // Attributed mode counts as empty when the paragraph has no attributed string or its text
        // has length zero; plain mode counts as empty when text is null or has length zero.
        if (usesAttributedText)
            return attributedText.getAttributedString() == null || attributedText.toString().length() == 0;
        return (text == null || (text.length() == 0));
    }

    @Override
    public void print(Graphics2D d) {

    }
}
