/*
 * Receives HTML parser callbacks and copies version numbers from META tags into the Version passed
 * in. A META tag counts only when it has both NAME and CONTENT. Its NAME is compared with three
 * STRINGS entries to pick the major, minor or sub version. Each CONTENT is parsed as an integer
 * and applied only when greater than zero, so a later matching tag overwrites an earlier one, and
 * zero or negative values leave the Version unchanged.
 */
package com.miroria.app.mainframe;

import com.miroria.api.utils.Version;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * This callback parser looks for version information inside of meta tags.
 */
final class VersionMetaParser
        extends HTMLEditorKit.ParserCallback {
    private static final String[] STRINGS;
    /**
     * Changed in place by handleSimpleTag and never replaced.
     */
    final Version newVersion;

    VersionMetaParser(Version version) {
        this.newVersion = version;
    }

    @Override
    public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attribute,
                                int position) {
        // META has no end tag, so the Swing HTML parser reports it through handleSimpleTag rather
        // than handleStartTag.
        if (tag != HTML.Tag.META) {
            return;
        }
        Object na = attribute.getAttribute(HTML.Attribute.NAME);
        Object ca = attribute.getAttribute(HTML.Attribute.CONTENT);
        if (na == null || ca == null) {
            return;
        }
        // Example: a NAME equal to STRINGS[0] with CONTENT "3" sets major 3. CONTENT "0" or "-1"
        // is skipped.
        final boolean isMajor = na.toString().equals(STRINGS[0]);
        if (isMajor) {
            // Integer.valueOf throws NumberFormatException for content that is not numeric, and
            // the exception leaves this callback.
            int major = Integer.valueOf(ca.toString());
            if (major > 0) {
                newVersion.setMajorVersion(major);
            }
        }
        // isMajor keeps a name that matched STRINGS[0] from also being tested against STRINGS[2].
        // The sub-version check below has no such guard.
        final boolean isMinor = !isMajor && na.toString().equals(STRINGS[2]);
        if (isMinor) {
            int minor = Integer.valueOf(ca.toString());
            if (minor > 0) {
                newVersion.setMinorVersion(minor);
            }
        }
        if (na.toString().equals(STRINGS[1])) {
            int sub = Integer.valueOf(ca.toString());
            if (sub > 0) {
                newVersion.setSubVersion(sub);
            }
        }
    }
    static {
        String[] encoded = {"", "", ""};
        String[] x = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] c = encoded[n].toCharArray();
            for (int i = 0; i < c.length; i++) {
                int k;
                // The key cycles with i % 5. Position 4 uses 31, and position 5 wraps back to 14.
                switch (i % 5) {
                    case 0:
                        k = 14;
                        break;
                    case 1:
                        k = 69;
                        break;
                    case 2:
                        k = 116;
                        break;
                    case 3:
                        k = 100;
                        break;
                    default:
                        k = 31;
                        break;
                }
                c[i] = (char) (c[i] ^ k);
            }
            x[n] = new String(c).intern();
        }
        STRINGS = x;
    }
}
