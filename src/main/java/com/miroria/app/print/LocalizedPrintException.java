/*
 * Carries a message key in a static field and turns it into text only when toString is called, by
 * looking the key up in the print resource bundle for the current locale. The key is built once,
 * when the class loads, by the decode helper.
 */
package com.miroria.app.print;

import com.miroria.api.utils.Lang;
import com.miroria.app.print.resource.Resource;

import java.util.ResourceBundle;

/**
 * Exception whose text is read from the print resource bundle.
 */
class LocalizedPrintException extends Exception {

    /**
     * Computed once when the class loads, so every instance shares the same key.
     */
    private static final String text = decode("");

    /**
     * Reverses the XOR obfuscation of a string constant.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // The key repeats every five characters: position 7 gives 7 % 5 = 2, so that character
            // is XORed with 62.
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // Interned, so equal results share the pooled String instance.
        return new String(chars).intern();
    }

    @Override
    public String toString() {
        // The bundle is fetched on each call, so the text follows the locale current at the time
        // of the call, not at construction.
        ResourceBundle resourceBundle = ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
        // getString throws MissingResourceException if the bundle has no entry for the key.
        return resourceBundle.getString(text);
    }
}
