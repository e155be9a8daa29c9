/*
 * Maps a type string and a set of boolean modifier flags to a fractional score, and records in
 * methods the keys behind it. scoreFactor tests a fixed sequence of flag-and-type combinations and
 * returns at the first match, so the order of checks decides the result when several flags are
 * set. Each scoring path calls methods.add for its keys before returning; the fallthrough returns
 * 0.0 and adds nothing.
 */
package org.telralin;

class ModifierScorer {

    /**
     * type must be non-null, since every type test calls type.equals on it. Example: flags 5 and 1
     * set, flags 3, 2 and 6 clear, and type equal to strings[7] skip the first three blocks and
     * return 0.3333 after adding ownerKey and countKey.
     */
    static double scoreFactor(final String type, final NodeDataMap modifierData, final Methods methods) {
        // Highest priority: when this matches, flags 5 and 1 are not consulted at all.
        if (modifierData.isTrue(strings[3]) && type.equals(strings[7])) {
            methods.add(Methods.nameKey);
            return 0.5;
        }
        if (modifierData.isTrue(strings[2]) && type.equals(strings[0])) {
            methods.add(Methods.labelKey);
            // With neither extra flag the label alone scores 0.25. Either or both raise it to 0.5
            // and add their keys, so flags 2, 5 and 1 with type strings[0] add labelKey, ownerKey
            // and countKey.
            if (!modifierData.isTrue(strings[5]) && !modifierData.isTrue(strings[1])) {
                return 0.25;
            }
            if (modifierData.isTrue(strings[5])) {
                methods.add(Methods.ownerKey);
            }
            if (modifierData.isTrue(strings[1])) {
                methods.add(Methods.countKey);
            }
            return 0.5;
        }
        if (modifierData.isTrue(strings[6]) && type.equals(strings[4])) {
            methods.add(Methods.valueKey);
            return 0.5;
        }
        // Reached only when no earlier block matched. Together, flags 5 and 1 outrank either flag
        // alone, which the later blocks handle.
        if (modifierData.isTrue(strings[5]) && modifierData.isTrue(strings[1])
                && (type.equals(strings[0]) || type.equals(strings[7]))) {
            methods.add(Methods.ownerKey);
            methods.add(Methods.countKey);
            return 0.3333;
        }
        // For flag 5 alone the type decides: strings[0] scores 0.25 but strings[7] only 0.1, and
        // any other type falls through to the flag 1 test.
        if (modifierData.isTrue(strings[5])) {
            if (type.equals(strings[0])) {
                methods.add(Methods.ownerKey);
                return 0.25;
            }
            if (type.equals(strings[7])) {
                methods.add(Methods.ownerKey);
                return 0.1;
            }
        }
        if (modifierData.isTrue(strings[1])) {
            if (type.equals(strings[0]) || type.equals(strings[7])) {
                methods.add(Methods.countKey);
                return 0.1;
            }
        }
        // Also reached when flags are set but type matches none of the types a block requires.
        return 0.0;
    }

    static private final String[] strings;

    // decodes the class's string table
    static {
        final String[] data = new String[8];
        int slot = 0;
        String encoded = "";
        int stage = -1;
        // Fills slots 0 through 7 in order, one per pass. Each stage value from -1 to 5 picks the
        // next slot, and stage 6 stops the loop.
        decode: while (true) {
            final char[] chars = encoded.toCharArray();
            int pos = 0;
            while (pos < chars.length) {
                final int key;
                switch (pos % 5) {
                    case 0:
                        key = 70;
                        break;
                    case 1:
                        key = 75;
                        break;
                    case 2:
                        key = 18;
                        break;
                    case 3:
                        key = 113;
                        break;
                    default:
                        key = 101;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            data[slot] = new String(chars).intern();
            switch (stage) {
                case 0:
                    slot = 2;
                    encoded = "";
                    stage = 1;
                    continue decode;
                case 1:
                    slot = 3;
                    encoded = "";
                    stage = 2;
                    continue decode;
                case 2:
                    slot = 4;
                    encoded = "";
                    stage = 3;
                    continue decode;
                case 3:
                    slot = 5;
                    encoded = "";
                    stage = 4;
                    continue decode;
                case 4:
                    slot = 6;
                    encoded = "";
                    stage = 5;
                    continue decode;
                case 5:
                    slot = 7;
                    encoded = "";
                    stage = 6;
                    continue decode;
                case 6:
                    break decode;
                default:
                    slot = 1;
                    encoded = "";
                    stage = 0;
                    continue decode;
            }
        }
        strings = data;
    }
}
