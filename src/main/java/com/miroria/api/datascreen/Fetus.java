package com.miroria.api.datascreen;

import com.miroria.api.setup.AProperties;

/** Formats labels by appending a letter or a number to a prefix.
 */
public class Fetus {
    /** The key used to determine whether we want to use letters
    * rather than numbers.
    */
    private static final String boolPropertyKey = decode("");

    /** Reverses the XOR masking of a stored string.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 54;
                    break;
                case 2:
                    mask = 35;
                    break;
                case 3:
                    mask = 104;
                    break;
                default:
                    mask = 60;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /** Appends the label for the given index to the string.
     *
     * @param    string              the prefix
     * @param    unit                the zero-based index
     *
     * @return the prefix followed by a letter or the one-based number
     *
     */
    public static String format(String string, int unit) {

        int caseFlag;

        caseFlag = CaseTypes.caseArray;
        StringBuilder string2 = new StringBuilder(string);

        if (caseFlag == 0)
        {
            if (AProperties.getBool(boolPropertyKey)) {
                string2.append((char) ('A' + unit));
                return string2.toString();
            }
            string2.append(unit + 1);
        }

        if (caseFlag != 0)
            string2.append((char) ('A' + unit));

        return string2.toString();
    }

}
