/*
 * Flattens parsed HTML into plain text in a buffer that the caller supplies. Text runs are copied
 * unchanged, and paragraph and line-break tags are replaced by tagSubstitute so that breaks
 * survive in the text. Start and simple tags follow the same rule: P always emits the substitute,
 * while BR does so only when AbstractReport.toggled, read at each call, is false. End tags and all
 * other tags add nothing, because the parser callback's empty defaults are left in place.
 */
package com.miroria.api.report;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A callback which collects the text of an HTML document and appends a fixed
 * text for paragraph and line break tags.
 * 
 */
final class LineBreakCallback extends HTMLEditorKit.ParserCallback {
    final StringBuffer sb;
    /**
     * Set once by the static block, which XORs each character with a key chosen by its position
     * modulo 5 and interns the result.
     */
    private static final String tagSubstitute;
    static {
        char[] tmpchar1;
        int len;
        boolean condition;
        int ctr;
        int key;

        tmpchar1 = "".toCharArray();
        len = tmpchar1.length;
        ctr = 0;
        // a string of one character is decoded before the length check
        condition = len == 1;
        // The loop alternates between two steps: decode one character, then check whether every
        // character has been decoded.
        while (true) {
            if (condition) {
                switch (ctr % 5) {
                    case 0:
                        key = 113;
                        break;
                    case 1:
                        key = 100;
                        break;
                    case 2:
                        key = 104;
                        break;
                    case 3:
                        key = 89;
                        break;
                    default:
                        key = 81;
                        break;
                }
                tmpchar1[ctr] = (char) (tmpchar1[ctr] ^ key);
                ++ctr;
                condition = false;
            } else if (len <= ctr) {
                tagSubstitute = new String(tmpchar1).intern();
                break;
            } else {
                condition = true;
            }
        }
    }

    LineBreakCallback(final StringBuffer sb) {
        this.sb = sb;
    }

    @Override
    public void handleStartTag(final HTML.Tag tag, final MutableAttributeSet set, final int position) {
        boolean toggled = AbstractReport.toggled;
        // P is checked before the flag, so paragraphs emit the substitute even while BR tags are
        // skipped.
        if (tag == HTML.Tag.P) {
            sb.append(tagSubstitute);
        } else if (toggled) {

        } else if (tag == HTML.Tag.BR) {
            sb.append(tagSubstitute);
        }
    }

    @Override
    public void handleSimpleTag(final HTML.Tag tag, final MutableAttributeSet set, final int position) {
        boolean toggled = AbstractReport.toggled;
        // Self-closing forms of the same tags arrive here, so the same rule as in handleStartTag
        // is repeated.
        if (tag == HTML.Tag.P) {
            sb.append(tagSubstitute);
        } else if (toggled) {

        } else if (tag == HTML.Tag.BR) {
            sb.append(tagSubstitute);
        }
    }

    @Override
    public void handleText(final char[] chars, final int position) {
        // Characters such as '<' and '&' are copied without escaping, unlike in the serializing
        // callback.
        sb.append(new String(chars));
    }
}
