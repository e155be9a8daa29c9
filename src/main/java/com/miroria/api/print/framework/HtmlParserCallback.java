/*
 * Turns Swing HTML parser callbacks into calls on the owning PFHtmlParser's report, or into table
 * rows when inside a table. Formatting tags go to the report outside a table; inside one they go
 * to the owner's shared attribute map, which each TextChunk captures as its cell text arrives.
 * Tables are built row by row: start tags open a row list and a SpannedCellList, end tags append
 * them, and </table> hands the rows to buildTable. All state lives on the owner, so handlers
 * depend on the parser calling start, text and end in document order.
 */
package com.miroria.api.print.framework;

import com.miroria.api.setup.AProperties;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * This class overrides the base class methods that are called as each different Type of html item is
 * encountered. It handles all html specific parts of parsing the documents, passing the pertinent
 * information to PFHtmlParser's report and table.
 */
class HtmlParserCallback extends HTMLEditorKit.ParserCallback {
    /**
     * Decoded once at class load. Index 0 is the color prefix tested in FONT tags, 1 is the
     * attribute whose integer sets the font size directly, and 2 is the attribute passed to
     * setAlignment for a simple P tag.
     */
    private static final String[] lookupStrings = new String[]{
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Holds all shared parse state: report, font, attributes, table, rows, currentRow, currentCell
     * and inParagraph.
     */
    final PFHtmlParser owner;

    HtmlParserCallback(PFHtmlParser parser) {
        this.owner = parser;
    }

    /* Each character is XORed with a key that repeats every five characters */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the position modulo 5, and XOR undoes itself, so applying
            // this method twice returns the input.
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        /* Inside a suppressed paragraph nothing is handled until the closing </p> */
        if (this.owner.inParagraph) {
            return;
        }

        // Each inline style goes to the report outside a table and to the attribute map inside
        // one; the matching end tag clears both, so either path is undone.
        if (t == HTML.Tag.B || t == HTML.Tag.STRONG) {
            if (this.owner.table == null) {
                this.owner.report.setBold(true);
            } else {
                this.owner.attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
            }
        } else if (t == HTML.Tag.I || t == HTML.Tag.EM) {
            if (this.owner.table == null) {
                this.owner.report.setItalic(true);
            } else {
                this.owner.attributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
            }
        } else if (t == HTML.Tag.U) {
            if (this.owner.table == null) {
                this.owner.report.setUnderline(true);
            } else {
                this.owner.attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            }
        } else if (t == HTML.Tag.SUP) {
            if (this.owner.table == null) {
                this.owner.report.setSuperscript(true);
            } else {
                this.owner.attributes.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER);
            }
        } else if (t == HTML.Tag.SUB) {
            if (this.owner.table == null) {
                this.owner.report.setSubscript(true);
            } else {
                this.owner.attributes.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB);
            }
        } else if (t == HTML.Tag.H1) {
            // Heading sizes derive from the base font, not the current report font, so nested font
            // changes do not add up; only H2 and H3 start a new line.
            this.owner.report.setFont(this.owner.font.derive(this.owner.font.getSize() + 4.0F));
            this.owner.report.setBold(true);
        } else if (t == HTML.Tag.H2) {
            this.owner.report.addNewLine();
            this.owner.report.setFont(this.owner.font.derive(this.owner.font.getSize() + 2.0F));
            this.owner.report.setBold(true);
        } else if (t == HTML.Tag.H3) {
            this.owner.report.addNewLine();
            this.owner.report.setFont(this.owner.font.derive(this.owner.font.getSize() + 2.0F));
        } else if (t == HTML.Tag.P) {
            String className = (String) a.getAttribute(HTML.Attribute.CLASS);
            // A class whose property value is 1 suppresses the whole paragraph; any other class,
            // or none, starts a new line and applies the paragraph's alignment.
            if (className == null || AProperties.getInt(className) != 1) {
                this.owner.report.addNewLine();
                this.owner.setAlignment(a.getAttribute(HTML.Attribute.ALIGN));
            } else {
                this.owner.inParagraph = true;
            }
        } else if (t == HTML.Tag.BR) {
            this.owner.report.addNewLine();
        } else if (t == HTML.Tag.FONT) {
            boolean origBold = this.owner.report.getBold();
            boolean origItalic = this.owner.report.getItalic();
            FontItem origFont = (FontItem) this.owner.font.clone();
            // Stays 4 when SIZE is missing or not an integer, because Integer.parseInt throws
            // NumberFormatException for null as well as bad text.
            int sizeI = 4;
            try {
                String size = (String) a.getAttribute(HTML.Attribute.SIZE);
                sizeI = Integer.parseInt(size);
            } catch (NumberFormatException e) {
                // Nothing to do
            }

            String face = (String) a.getAttribute(HTML.Attribute.FACE);

            if (face != null && !"".equals(face)) {
                String colorText = (String) a.getAttribute(HTML.Attribute.COLOR);
                Color color = Color.black;
                if (colorText != null) {
                    if (colorText.startsWith("")) {
                        // Parses everything after the first character as a hexadecimal RGB value.
                        color = new Color(Integer.parseInt(colorText.substring(1).trim(), 16));
                    } else if (colorText.startsWith(lookupStrings[0])) {
                        // Drops the first four characters and keeps the text up to the first ')';
                        // if there is no ')' or it is first, the color stays black. Missing
                        // components default to 0.
                        colorText = colorText.substring(4);
                        int endParen = colorText.indexOf(')');
                        if (endParen > 0) {
                            colorText = colorText.substring(0, endParen);
                            StringTokenizer token = new StringTokenizer(colorText, "");
                            int r = 0;
                            int g = 0;
                            int b = 0;
                            if (token.hasMoreTokens()) {
                                r = Integer.valueOf(token.nextToken().trim());
                            }
                            if (token.hasMoreTokens()) {
                                g = Integer.valueOf(token.nextToken().trim());
                            }
                            if (token.hasMoreTokens()) {
                                b = Integer.valueOf(token.nextToken().trim());
                            }
                            color = new Color(r, g, b);
                        }
                    }
                    // The font is built plain at the current size; a color is given only when the
                    // COLOR attribute exists.
                    origFont = new FontItem(face, 0, this.owner.font.getSize(), color);
                } else {
                    origFont = new FontItem(face, 0, this.owner.font.getSize());
                }

                String pointSizeText = (String) a.getAttribute(lookupStrings[1]);
                if (pointSizeText == null || "".equals(pointSizeText)) {
                    // With no explicit size attribute the HTML size maps to points as 2 * (size +
                    // 2): size 4 gives 12, size 3 gives 10.
                    origFont = origFont.derive(2.0f * (sizeI + 2));
                } else {
                    origFont = origFont.derive((float) Integer.parseInt(pointSizeText));
                }
                this.owner.report.setFont(origFont);
            } else if (sizeI == 4) {
                this.owner.report.setFont(origFont);
            } else if (sizeI == 5) {
                this.owner.report.setFont(origFont.derive(origFont.getSize() + 2.0F));
            } else if (sizeI == 6) {
                this.owner.report.setFont(origFont.derive(origFont.getSize() + 4.0F));
            }
            this.owner.report.setBold(origBold);
            this.owner.report.setItalic(origItalic);
        } else if (t == HTML.Tag.TABLE) {
            this.owner.table = this.owner.report.addTable();
            // A new row list per table; buildTable reads it at </table>.
            this.owner.rows = new ArrayList();
        } else if (t == HTML.Tag.TR) {
            this.owner.currentCell = null;
            // Both are cleared first so a cell or row left open from the previous row is not
            // reused.
            this.owner.currentRow = null;

            String className = (String) a.getAttribute(HTML.Attribute.CLASS);
            if (className == null || AProperties.getInt(className) != 1) {
                // A row whose class maps to 1 leaves currentRow null, so its cells are dropped at
                // their end tags and the row is never added.
                this.owner.currentRow = new ArrayList();
            }
        } else if (t == HTML.Tag.TH) {
            this.owner.currentCell = new SpannedCellList(this.owner, a);
            // Header cells are bold through the attribute map; the weight is removed at the cell's
            // end tag.
            this.owner.attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        } else if (t == HTML.Tag.TD) {
            this.owner.currentCell = new SpannedCellList(this.owner, a);
        }
    }

    @Override
    public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
        // The Swing parser reports tags it cannot pair, such as a lone P or B, here instead of as
        // start and end tags.
        if (t == HTML.Tag.P) {
            this.owner.report.addNewLine();
            this.owner.setAlignment(a.getAttribute(lookupStrings[2]));
        } else if (t == HTML.Tag.BR) {
            this.owner.report.addNewLine();
        } else if (t == HTML.Tag.HR) {
            this.owner.report.addSeparator();
        } else if (t == HTML.Tag.B || t == HTML.Tag.STRONG || t == HTML.Tag.FONT || t == HTML.Tag.I) {
            // The ENDTAG attribute marks a stray closing tag, which is routed to handleEndTag so
            // the style is turned off.
            if (a.getAttribute(HTML.Attribute.ENDTAG) == null) {
                handleStartTag(t, a, pos);
            } else {
                handleEndTag(t, pos);
            }
        }
    }

    @Override
    public void handleText(char data[], int pos) {
        /* Inside a suppressed paragraph nothing is handled until the closing </p> */
        if (this.owner.inParagraph) {
            return;
        }

        String text = new String(data);
        // Non-breaking spaces become ordinary spaces.
        text = text.replace('\u00A0', ' ');

        // Text inside a table but outside any cell, such as whitespace between rows, goes to the
        // report instead of a cell.
        if (this.owner.table != null && this.owner.currentCell != null) {
            this.owner.currentCell.add(new TextChunk(text, this.owner.attributes));
        } else {
            this.owner.report.addText(text);
        }
    }

    @Override
    public void handleEndTag(HTML.Tag t, int pos) {
        // End tags are not blocked by inParagraph, so styles closed inside a suppressed paragraph
        // are still reset.
        if (t == HTML.Tag.P) {
            // Unsuppressed paragraphs did their work at the start tag, so their </p> does nothing.
            if (!this.owner.inParagraph) {
                return;
            }
            this.owner.inParagraph = false;
        } else if (t == HTML.Tag.B || t == HTML.Tag.STRONG) {
            this.owner.report.setBold(false);
            this.owner.attributes.remove(TextAttribute.WEIGHT);
        } else if (t == HTML.Tag.I || t == HTML.Tag.EM) {
            this.owner.report.setItalic(false);
            this.owner.attributes.remove(TextAttribute.POSTURE);
        } else if (t == HTML.Tag.U) {
            this.owner.report.setUnderline(false);
            this.owner.attributes.remove(TextAttribute.UNDERLINE);
        } else if (t == HTML.Tag.SUP) {
            this.owner.report.setSuperscript(false);
            this.owner.attributes.remove(TextAttribute.SUPERSCRIPT);
        } else if (t == HTML.Tag.SUB) {
            this.owner.report.setSubscript(false);
            this.owner.attributes.remove(TextAttribute.SUPERSCRIPT);
        } else if (t == HTML.Tag.H1 || t == HTML.Tag.H2 || t == HTML.Tag.H3) {
            // Resets to the base font, which also undoes any FONT change made inside the heading.
            this.owner.report.setFont(this.owner.font);
            this.owner.report.addNewLine();
        } else if (t == HTML.Tag.FONT) {
            this.owner.report.setFont(this.owner.font);
        } else if (t == HTML.Tag.TABLE) {
            this.owner.buildTable();
            // Clearing the table sends later formatting and text back to the report.
            this.owner.table = null;
        } else if (t == HTML.Tag.TR) {
            if (this.owner.currentRow == null) {
                return;
            }

            this.owner.rows.add(this.owner.currentRow);
        } else if (t == HTML.Tag.TH || t == HTML.Tag.TD) {
            // Cells in a suppressed row are discarded here.
            if (this.owner.currentRow != null) {
                this.owner.currentRow.add(this.owner.currentCell);
            }
            this.owner.currentCell = null;

            // This also removes bold set by a B tag still open inside the cell.
            this.owner.attributes.remove(TextAttribute.WEIGHT);
        }
    }

}
