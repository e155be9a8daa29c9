/*
 * Supplies the Chinese-locale entries as a ListResourceBundle whose key-value table is built from
 * a shared static string array. The static initializer fills that array once when the class loads.
 * It runs an endless loop that XORs each character of a working string with a repeating five-value
 * key, interns the result and stores it in the next slot, until the last of 30 slots is filled.
 * Because static initialization finishes before any instance exists, the per-instance contents
 * table can safely index into the array.
 */
package com.miroria.api.calculator.resource;

import java.util.ListResourceBundle;

/**
 * Chinese resource bundle.
 */
public class Resource_zh extends ListResourceBundle {

    /**
     * Returns contents of resource bundle as key-value pairs.
     * @return 2-D array of key-values for resource bundle
     */
    @Override
    public Object[][] getContents() {
        // Returns this instance's own table rather than a copy; ListResourceBundle reads it to
        // build its key lookup.
        return contents;
    }

    /**
     * Each row holds a key followed by its value, and both come from strings, so every index used
     * here must stay below 30. This initializer runs per instance, after the static block has
     * already filled strings.
     */
    private Object[][] contents = {
            {strings[20], strings[16]},
            {strings[11], strings[0]},
            {strings[24], strings[5]},
            {strings[26], strings[22]},
            {strings[4], strings[12]},
            {strings[27], strings[14]},
            {strings[17], strings[25]},
            {strings[18], strings[3]},
            {strings[1], strings[9]},
            {strings[19], strings[6]},
            {strings[7], strings[2]},
            {strings[29], strings[13]},
            {strings[23], strings[28]},
            {strings[15], strings[10]},
            {strings[8], strings[21]},
    };

    /**
     * Assigned exactly once, at the end of the static block, and shared by every instance.
     */
    private static final String[] strings;

    static {
        // The size 30 must match the number of states in the switch below: the default branch plus
        // cases 0 through 28 write 30 values, into slots 0 through 29.
        String[] decoded = new String[30];
        int index = 0;
        String encoded = "";
        // The state selector starts at -1, so the first pass takes the default branch and writes
        // slot 0.
        int next = -1;
        // The label lets case 28 leave the otherwise endless loop.
        decode:
        for (;;) {
            // xor each character with a repeating five-value key
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            // The position restarts at 0 for every string, so the key sequence always begins at
            // 55.
            int pos = 0;
            while (length > pos) {
                int key;
                // The key depends on the position modulo 5; for example, position 7 gives 7 % 5 =
                // 2 and key 64, and position 9 gives 4, which falls to the default key 10.
                switch (pos % 5) {
                    case 0:
                        key = 55;
                        break;
                    case 1:
                        key = 31;
                        break;
                    case 2:
                        key = 64;
                        break;
                    case 3:
                        key = 52;
                        break;
                    default:
                        key = 10;
                        break;
                }
                // XOR with the same key is its own inverse, so applying the same key to the same
                // position twice returns the original character.
                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            }
            // Interning makes equal results share one String instance with other interned
            // constants.
            String value = new String(chars).intern();
            // Each state stores the value at the current index, then moves to index + 1 and next +
            // 1, so case k fills slot k + 1. For example, case 0 writes slot 1 and then selects
            // case 1 for slot 2.
            switch (next) {
                case 0:
                    decoded[index] = value;
                    index = 2;
                    // The working string is reset before the next pass, so the next value is built
                    // from that fresh string rather than from the previous result.
                    encoded = "";
                    next = 1;
                    break;
                case 1:
                    decoded[index] = value;
                    index = 3;
                    encoded = "";
                    next = 2;
                    break;
                case 2:
                    decoded[index] = value;
                    index = 4;
                    encoded = "";
                    next = 3;
                    break;
                case 3:
                    decoded[index] = value;
                    index = 5;
                    encoded = "";
                    next = 4;
                    break;
                case 4:
                    decoded[index] = value;
                    index = 6;
                    encoded = "";
                    next = 5;
                    break;
                case 5:
                    decoded[index] = value;
                    index = 7;
                    encoded = "";
                    next = 6;
                    break;
                case 6:
                    decoded[index] = value;
                    index = 8;
                    encoded = "";
                    next = 7;
                    break;
                case 7:
                    decoded[index] = value;
                    index = 9;
                    encoded = "";
                    next = 8;
                    break;
                case 8:
                    decoded[index] = value;
                    index = 10;
                    encoded = "";
                    next = 9;
                    break;
                case 9:
                    decoded[index] = value;
                    index = 11;
                    encoded = "";
                    next = 10;
                    break;
                case 10:
                    decoded[index] = value;
                    index = 12;
                    encoded = "";
                    next = 11;
                    break;
                case 11:
                    decoded[index] = value;
                    index = 13;
                    encoded = "";
                    next = 12;
                    break;
                case 12:
                    decoded[index] = value;
                    index = 14;
                    encoded = "";
                    next = 13;
                    break;
                case 13:
                    decoded[index] = value;
                    index = 15;
                    encoded = "";
                    next = 14;
                    break;
                case 14:
                    decoded[index] = value;
                    index = 16;
                    encoded = "";
                    next = 15;
                    break;
                case 15:
                    decoded[index] = value;
                    index = 17;
                    encoded = "";
                    next = 16;
                    break;
                case 16:
                    decoded[index] = value;
                    index = 18;
                    encoded = "";
                    next = 17;
                    break;
                case 17:
                    decoded[index] = value;
                    index = 19;
                    encoded = "";
                    next = 18;
                    break;
                case 18:
                    decoded[index] = value;
                    index = 20;
                    encoded = "";
                    next = 19;
                    break;
                case 19:
                    decoded[index] = value;
                    index = 21;
                    encoded = "";
                    next = 20;
                    break;
                case 20:
                    decoded[index] = value;
                    index = 22;
                    encoded = "";
                    next = 21;
                    break;
                case 21:
                    decoded[index] = value;
                    index = 23;
                    encoded = "";
                    next = 22;
                    break;
                case 22:
                    decoded[index] = value;
                    index = 24;
                    encoded = "";
                    next = 23;
                    break;
                case 23:
                    decoded[index] = value;
                    index = 25;
                    encoded = "";
                    next = 24;
                    break;
                case 24:
                    decoded[index] = value;
                    index = 26;
                    encoded = "";
                    next = 25;
                    break;
                case 25:
                    decoded[index] = value;
                    index = 27;
                    encoded = "";
                    next = 26;
                    break;
                case 26:
                    decoded[index] = value;
                    index = 28;
                    encoded = "";
                    next = 27;
                    break;
                case 27:
                    decoded[index] = value;
                    index = 29;
                    encoded = "";
                    next = 28;
                    break;
                case 28:
                    decoded[index] = value;
                    // Case 28 fills the last slot, 29, and breaks out of the labeled loop; without
                    // this exit the loop would never end.
                    break decode;
                default:
                    // This branch is reached only on the first pass, because next is set to 0 here
                    // and never becomes negative again.
                    decoded[index] = value;
                    index = 1;
                    encoded = "";
                    next = 0;
                    break;
            }
        }
        // The array is published to the final field only after every slot has been written.
        strings = decoded;
    }
}
