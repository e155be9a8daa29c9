/*
 * Supplies one key and value pair to a ListResourceBundle; both strings are stored as masked
 * constants, restored by XOR when the class loads, and handed out through getContents.
 */
package com.miroria.api.setup.resource;

import com.miroria.api.utils.AResource;

/**
 * Finnish resource bundle.
 */
public class Resource_fi extends AResource
{
    // ---- Resource that is inherited --------------------------------------
    @Override
    public Object[][] getContents() { return contents; }
    /**
     * Built for each instance after the static entries array has been filled, so entries[0] acts
     * as the key and entries[1] as its value.
     */
    private Object[][] contents = {
        { entries[0], entries[1] },
    };

    private final static String[] entries = new String[] {
        unmask(""),
        unmask(""),
    };

    /**
     * Reverses the XOR masking of a string constant.
     */
    private static String unmask(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int mask;
            // The mask repeats every five characters, so for example index 7 uses the same mask as
            // index 2, which is 118.
            switch (index % 5)
            {
                case 0: mask = 57; break;
                case 1: mask = 37; break;
                case 2: mask = 118; break;
                case 3: mask = 122; break;
                default: mask = 4; break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning makes equal restored strings share a single instance.
        return new String(chars).intern();
    }
}
