/*
 * Looks up a localized message by numeric id in the resource bundle named after the Resource
 * class. It uses messageKeyPrefix followed by the id as the key; for example, id 12 reads the key
 * messageKeyPrefix + "12". The prefix is computed once in the static block.
 */
package com.miroria.app.interfaces.kryptor;

import com.miroria.app.interfaces.kryptor.resource.Resource;

import java.util.ResourceBundle;

public class Flags {

    private static final String messageKeyPrefix;

    // Decodes the obfuscated string constant.
    static {
        // Uses the same per-char XOR loop as the other static blocks, with its own five keys, and
        // produces the single prefix value.
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        int end = length;
        char[] buffer = chars;
        int phase;
        if (length == 1) {
            phase = 0;
        } else {
            phase = 1;
        }
        String value;
        while (true) {
            if (phase == 0) {
                char[] work = buffer;
                int at = pos;
                while (true) {
                    char c = work[at];
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 118;
                            break;
                        case 1:
                            key = 39;
                            break;
                        case 2:
                            key = 104;
                            break;
                        case 3:
                            key = 47;
                            break;
                        default:
                            key = 48;
                            break;
                    }
                    work[at] = (char) (c ^ key);
                    pos++;
                    if (end != 0) {
                        break;
                    }
                    work = buffer;
                    at = end;
                }
                phase = 1;
                continue;
            }
            if (end <= pos) {
                value = new String(buffer).intern();
                break;
            }
            phase = 0;
        }
        messageKeyPrefix = value;
    }

    public static String getMessage(int id) {
        // The bundle is resolved by the class's fully qualified name on every call.
        // ResourceBundle.getString throws MissingResourceException for an absent key.
        String s = ResourceBundle.getBundle(Resource.class.getName()).getString(messageKeyPrefix + id);
        if (Setup.l) {
            return s;
        }
        return s != null ? s : (id + "");
    }
}
