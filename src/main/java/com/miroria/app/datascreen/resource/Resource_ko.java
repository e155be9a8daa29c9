/*
 * Resource table holding a single key-value entry, which getContents returns. Both strings are
 * decoded once, when the class loads, and are shared by every instance.
 */
package com.miroria.app.datascreen.resource;

import com.miroria.api.utils.AResource;

public class Resource_ko extends AResource {
    private Object[][] contents;
    private static final String[] strings;

    public Resource_ko() {
        super();
        // strings[0] is the key and strings[1] is its value. The static initializer has already
        // run before any constructor, so both are set here.
        this.contents = new Object[][]{{strings[0], strings[1]}};
    }

    @Override
    public Object[][] getContents() {
        return this.contents;
    }

    static {
        // decodes the stored strings with a repeating five-value XOR key
        String[] encoded = {"", ""};
        // ss is filled in the same order as encoded, so strings[n] matches encoded[n]. The index
        // restarts at 0 for each string, so every string is keyed from its own first char.
        String[] ss = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            while (index < chars.length) {
                char key;
                switch (index % 5) {
                    case 0:
                        key = 'i';
                        break;
                    case 1:
                        key = 'K';
                        break;
                    case 2:
                        key = '#';
                        break;
                    case 3:
                        key = 'p';
                        break;
                    default:
                        key = 'T';
                }

                chars[index] = (char)(chars[index] ^ key);
                ++index;
            }

            // Interning makes equal decoded strings share one instance.
            ss[n] = (new String(chars)).intern();
        }
        strings = ss;
    }
}
