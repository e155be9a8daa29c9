/*
 * Builds a localized, punctuated message from whichever resource keys are present in a set. The
 * static initializer first fills the key fields and the literals array through `prepare` and
 * `decode`, and then groups some of those keys into two ordered arrays. `formatMessage` then makes
 * one pass over the keys, checking membership in this set and looking each one up in the supplied
 * `ResourceBundle`. It returns early when nothing beyond the header is present.
 */
package org.telralin;

import java.util.HashSet;
import java.util.ResourceBundle;

/**
 * Elements are the key strings themselves, so adding a key to the set is what makes its text
 * appear in the message.
 */
public class Methods extends HashSet<Object> {

    //Resource keys; each one is also the modifier stored in this set
    static String prefixKey, finalKey, firstPartKey, secondPartKey, leadKey, sourceKey, targetKey,
            typeKey, sizeKey, countKey, ownerKey, nameKey, labelKey, valueKey,
            rangeKey, unitKey, scaleKey, suffixKey, stateKey, qualifierKey, modifierKey,
            detailKey1, detailKey2, detailKey3, detailKey4, detailKey5, detailKey6,
            conjunctionKey;

    //Modifiers of the adjustments, which the message does not name
    static String angleKey, multiplierKey, gestationKey, priorKey, firstAdjustKey, secondAdjustKey, thirdAdjustKey;

    /**
     * The order of these arrays fixes the order in which their labels are written, and group one
     * also decides whether any detail section is written at all.
     */
    private static String[] groupOneKeys, groupTwoKeys;

    public static int mode;

    //Separators and resource keys used to build the message
    private static final String[] literals;

    static {
        // Some entries, such as indexes 1 and 6, are appended as they are, while the rest are
        // looked up in the bundle, so a bundle must define every looked-up entry or `getString`
        // throws `MissingResourceException`.
        literals = new String[] {
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))
        };
        prefixKey = decode(prepare(""));
        finalKey = decode(prepare(""));
        firstPartKey = decode(prepare(""));
        secondPartKey = decode(prepare(""));
        leadKey = decode(prepare(""));
        sourceKey = decode(prepare(""));
        targetKey = decode(prepare(""));
        typeKey = decode(prepare(""));
        sizeKey = decode(prepare(""));
        countKey = decode(prepare(""));
        ownerKey = decode(prepare(""));
        nameKey = decode(prepare(""));
        labelKey = decode(prepare(""));
        valueKey = decode(prepare(""));
        rangeKey = decode(prepare(""));
        unitKey = decode(prepare(""));
        scaleKey = decode(prepare(""));
        suffixKey = decode(prepare(""));
        stateKey = decode(prepare(""));
        qualifierKey = decode(prepare(""));
        modifierKey = decode(prepare(""));
        detailKey1 = decode(prepare(""));
        detailKey2 = decode(prepare(""));
        detailKey3 = decode(prepare(""));
        detailKey4 = decode(prepare(""));
        detailKey5 = decode(prepare(""));
        detailKey6 = decode(prepare(""));
        conjunctionKey = decode(prepare(""));
        // Built after the individual keys are assigned, because the arrays copy the key references
        // at this point.
        groupOneKeys = new String[] {secondPartKey, leadKey, sourceKey, targetKey, typeKey, sizeKey,
                countKey, ownerKey, nameKey, labelKey, valueKey, rangeKey, unitKey};
        groupTwoKeys = new String[] {modifierKey, detailKey1, detailKey2, detailKey3, detailKey4, detailKey5};
    }

    String formatMessage(ResourceBundle resBundle, boolean shortForm) {

        //This is what we will append to each time. It's what we'll return
        StringBuilder message = new StringBuilder();

        //Start the header
        message.append(resBundle.getString(literals[3]));

        // The `first` flag puts a separator only between parts that are actually present: prefix
        // and final are joined by the raw literal at index 1, while the part before `firstPartKey`
        // gets the bundle text of index 2.
        boolean first = true;
        if (contains(prefixKey)) {
            message.append(resBundle.getString(prefixKey));
            first = false;
        }
        if (contains(finalKey)) {
            if (!first) {
                message.append(literals[1]);
            }
            message.append(resBundle.getString(finalKey));
            first = false;
        }
        if (contains(firstPartKey)) {
            if (!first) {
                message.append(resBundle.getString(literals[2]));
            }
            message.append(resBundle.getString(firstPartKey));
        }
        message.append(resBundle.getString(literals[5]));

        //Use these to track the remaining components
        int modCount = 0;
        // The count ranges from 0 to 2, because state and qualifier together add only one. For
        // example, `secondPartKey` plus both state and qualifier gives 2.
        if (contains(secondPartKey)) {
            modCount++;
        }
        if (contains(stateKey)) {
            modCount++;
        } else if (contains(qualifierKey)) {
            modCount++;
        }

        boolean useDetails = false;
        for (String substring : groupOneKeys) {
            if (contains(substring)) {
                useDetails = true;
            }
        }

        // `secondPartKey` also belongs to group one, so this early return is taken only when no
        // group-one key, no state and no qualifier is present.
        if (modCount == 0 && !useDetails) {
            //Nothing more to write
            return message.toString();
        }

        //Titles
        if (shortForm) {
            message.append(resBundle.getString(literals[7]));
        } else {
            message.append(resBundle.getString(literals[4]));
        }

        // With both kinds of component present, the joiner is the raw literal at index 1;
        // otherwise it is the bundle text at index 2.
        if (modCount == 2) {
            message.append(literals[1]);
        } else {
            message.append(resBundle.getString(literals[2]));
        }

        // This becomes false once group-one labels are written, so later sections get a leading
        // joiner only when something precedes them.
        boolean missS = true;

        //Labels of the first group
        if (useDetails) {
            missS = false;
            message.append(resBundle.getString(literals[0]));

            boolean comma = true;

            // Labels are separated by the raw literal at index 1. For example, with `nameKey` and
            // `unitKey` present the result is the name text, the separator, then the unit text.
            for (String substring : groupOneKeys) {
                if (contains(substring)) {
                    if (!comma) {
                        message.append(literals[1]);
                    }
                    message.append(resBundle.getString(substring));
                    comma = false;
                }
            }
            message.append("");
        }

        // State and qualifier share one section. When both are present, the bundle text at index 2
        // joins them.
        if (contains(stateKey) || contains(qualifierKey)) {
            if (!missS) {
                message.append(resBundle.getString(literals[2]));
            }
            message.append(resBundle.getString(literals[11]));
            message.append(literals[6]);

            boolean firstPart = true;
            if (contains(stateKey)) {
                message.append(resBundle.getString(stateKey));
                firstPart = false;
            }
            if (contains(qualifierKey)) {
                if (!firstPart) {
                    message.append(resBundle.getString(literals[2]));
                }
                message.append(resBundle.getString(qualifierKey));
            }
            message.append(resBundle.getString(literals[10]));

            //Labels of the second group, the last one joined by the conjunction
            if (contains(detailKey6)) {
                // `detailKey6` only enables this section and is not in `groupTwoKeys`, so its own
                // text is never written and it does not count toward `numDetails`.
                int numDetails = 0;
                for (String substring : groupTwoKeys) {
                    if (contains(substring)) {
                        numDetails++;
                    }
                }

                StringBuilder details = new StringBuilder();
                int found = 0;
                for (int i = 0; i < groupTwoKeys.length; i++) {
                    if (contains(groupTwoKeys[i])) {
                        found++;
                        if (i > 0) {
                            // The last present label is preceded by the bundle text at index 2 and
                            // earlier ones by the raw literal at index 1. For example, with
                            // `modifierKey`, `detailKey2` and `detailKey4` present, `numDetails`
                            // is 3. The modifier at index 0 gets no separator, `detailKey2` (found
                            // 2) gets the literal, and `detailKey4` (found 3) gets the bundle
                            // text.
                            details.append(found == numDetails ? resBundle.getString(literals[2]) : literals[1]);
                        }
                        details.append(resBundle.getString(groupTwoKeys[i]));
                    }
                }

                // The bracketing texts at indexes 9 and 5 are written only when at least one label
                // was collected.
                if (details.length() > 0) {
                    message.append(resBundle.getString(literals[9]));
                    message.append(details);
                    message.append(resBundle.getString(literals[5]));
                }
            }
        } else if (contains(suffixKey)) {
            if (!missS) {
                message.append(resBundle.getString(literals[2]));
            }
            message.append(resBundle.getString(literals[11]));
            message.append(resBundle.getString(literals[5]));
        }

        if (contains(conjunctionKey)) {
            message.append(resBundle.getString(conjunctionKey));
        }

        // The presence of `scaleKey` adds the text of literal index 8, not the scale key's own
        // text.
        if (contains(scaleKey)) {
            message.append(resBundle.getString(literals[8]));
        }

        return message.toString();
    } //End method

    //Masks the first character of one-character strings
    private static char[] prepare(String text) {
        // Only a one-character input gets this extra XOR with 0x7b. Longer inputs, and empty ones,
        // pass through unchanged before `decode`.
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    //XORs every character with a repeating five-value key
    private static String decode(char[] chars) {
        // The key repeats every five characters: index 0 uses 89, index 1 uses 74, and so on, and
        // index 5 starts again at 89.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // The array is changed in place, then turned into a String and interned so that equal
        // results share one instance.
        return new String(chars).intern();
    }

}
