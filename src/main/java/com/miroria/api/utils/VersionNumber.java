/*
 * Holds a version as major, minor, sub and build numbers plus a build-type comment, alongside the
 * text it was parsed from or rebuilt into. The string constructor matches the text against a
 * pattern compiled at class load and fills the numeric fields from fixed capture groups. Each
 * setter writes one field and then regenerates versionText, so the text tracks the fields only
 * after a setter call, not after direct field writes such as those in Version.read. compare orders
 * by major, minor, then sub, and ignores build and comment.
 */
package com.miroria.api.utils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionNumber {
    protected int major = 1;
    protected int minor = 0;
    protected int sub = 0;
    protected int build = 0;
    /**
     * Static initialization finishes before any instance is built, so STRINGS is already filled
     * when this initializer runs.
     */
    protected String versionText = STRINGS[0];

    protected String buildTypeComment = "";

    static Pattern pattern;

    private static final String[] STRINGS;

    static {
        // Restores the masked string constants.
        STRINGS = new String[] {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
        };
        // The constructor reads groups 1, 3, 5 and 7 as numbers and group 8 as the comment, so any
        // change to this pattern must keep that group numbering.
        pattern = Pattern.compile(decode(toChars("")));
    }

    @Override
    public String toString() {
        return versionText;
    }

    public VersionNumber() {
    }

    public VersionNumber(String versionText) throws Exception {
        // Null or empty text gives an all-zero version, not the 1.0.0 default that the no-argument
        // constructor leaves in place.
        if (versionText == null || versionText.length() <= 0) {
            this.versionText = STRINGS[2];
            major = 0;
            minor = 0;
            sub = 0;
            build = 0;
            buildTypeComment = STRINGS[1];
        } else {
            Matcher matcher = pattern.matcher(versionText);

            // Text that does not match the whole pattern produces no object at all;
            // Version.loadFromClassPath and Version.read catch this and report failure.
            if (!matcher.matches()) throw new Exception(STRINGS[3]);

            this.versionText = versionText;

            // Only the odd groups are read as numbers. For example, group 1 "2" and group 3 "10"
            // give major 2 and minor 10, and a group that did not take part yields 0 through
            // parseGroup.
            major = parseGroup(matcher, 1);
            minor = parseGroup(matcher, 3);
            sub = parseGroup(matcher, 5);
            build = parseGroup(matcher, 7);
            buildTypeComment = matcher.group(8);
        }
    }

    /**
     * Turns one captured group into an int, returning 0 when the group is null or is not a valid
     * int; in the second case the stack trace is printed and parsing carries on.
     */
    static int parseGroup(Matcher matcher, int group) {

        int ret = 0;

        String tmp = matcher.group(group);

        if (tmp != null) {
            try {
                ret = Integer.valueOf(tmp);
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }

    public String getVersionString() {
        return versionText;
    }

    /**
     * @return the major
     */
    public int getMajorVersion() {
        return major;
    }

    /**
     * @return the minor
     */
    public int getMinorVersion() {
        return minor;
    }

    /**
     * @return the sub
     */
    public int getSubVersion() {
        return sub;
    }

    public int getBuildNumber() {
        return build;
    }

    public String getBuildTypeComment() {
        return buildTypeComment;
    }

    /**
     * @param major the major to set
     */
    public void setMajorVersion(int major) {
        this.major = major;

        updateVersionText();
    }

    /**
     * @param minor the minor to set
     */
    public void setMinorVersion(int minor) {
        this.minor = minor;

        updateVersionText();
    }

    /**
     * @param sub the sub to set
     */
    public void setSubVersion(int sub) {
        this.sub = sub;

        updateVersionText();
    }

    public void setBuildNumber(int build) {
        this.build = build;

        updateVersionText();
    }

    public void setBuildTypeComment(String buildType) {
        this.buildTypeComment = buildType;

        updateVersionText();
    }

    /**
     * Returns the first non-zero difference of major, minor and sub, so the sign gives the order:
     * 2.3.1 against 2.5.0 yields 3 - 5 = -2, and build number and comment never change the result.
     */
    public int compare(VersionNumber second) {
        int ret = major - second.major;

        if (ret == 0) {
            ret = minor - second.minor;

            if (ret == 0) {
                ret = sub - second.sub;
            }
        }

        return ret;
    }

    void updateVersionText() {
        // Minor and sub go through this DecimalFormat pattern, while major and build are appended
        // as plain integers.
        DecimalFormat minorSub = new DecimalFormat(STRINGS[5]);

        StringBuffer tmp = new StringBuffer();
        tmp.append(major);
        tmp.append('.');
        tmp.append(minorSub.format(minor));
        tmp.append('.');
        tmp.append(minorSub.format(sub));

        // A build of 0 or less is left out of the text, and the comment is added after a space
        // only when it is non-empty.
        if (build > 0) {
            tmp.append(STRINGS[4]);
            tmp.append(build);
        }

        if (buildTypeComment != null && buildTypeComment.length() > 0) {
            tmp.append(" " + buildTypeComment);
        }

        versionText = tmp.toString();
    }

    // A single character is masked once more before the main decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x77;
        }
        return chars;
    }

    /**
     * Each char is XORed in place with one of five fixed keys chosen by its index modulo 5, so the
     * array passed in is overwritten; the result is then interned.
     */
    private static String decode(char[] chars) {
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 107;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }
}
