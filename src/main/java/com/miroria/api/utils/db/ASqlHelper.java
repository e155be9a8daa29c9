/*
 * Turns a lookup key into one of ten definition strings held in a static array, choosing the entry
 * by key and by the database type from AProperties.DBType(). The array is filled once when the
 * class loads, by running each stored literal through decode. getDefinition checks the key in a
 * fixed order and returns on the first match.
 */
package com.miroria.api.utils.db;

import com.miroria.api.setup.AProperties;

public class ASqlHelper {
    @SuppressWarnings("SpellCheckingInspection")
    private static final String[] definitions = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // XORs each character with a key chosen by its position modulo 5
    private static String decode(String encoded) {
        // The array is a fresh copy, so the literal passed in is not changed.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters; for example, index 7 gives 7 % 5 = 2, so key
            // 33.
            switch (i % 5) {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 32;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes each decoded value share the pooled String instance.
        return new String(chars).intern();
    }

    @SuppressWarnings({"ConstantConditions", "PointlessBooleanExpression"})
    public static String getDefinition(String value) {
        // A null value throws NullPointerException here, before the bypass check.
        boolean matches = value.equals("");
        // While the helper's flag is set, the key is ignored and only the database type decides
        // the result.
        if (PreparedStatementHelper.bypass) {
            // with the helper's flag set, every lookup but the last one is skipped
            return AProperties.DBType() != 0 ? definitions[9] : "";
        }
        if (matches) return definitions[2];
        if (value.equals("")) return definitions[0];
        if (value.equals("")) return definitions[1];
        // The type-specific branches run before the general checks at the end, so on the same key
        // they take precedence.
        if (AProperties.DBType() == 2) {
            if (value.equals("")) return definitions[8];
            if (value.equals("")) return definitions[3];
            if (value.equals("")) return definitions[7];
        }
        if (AProperties.DBType() == 7 || AProperties.DBType() == 5 || AProperties.DBType() == 6) {
            if (value.equals("")) return definitions[4];
            if (value.equals("")) return definitions[5];
            if (value.equals("")) return definitions[9];
        }
        if (AProperties.DBType() == 8) {
            if (value.equals("")) return definitions[6];
        }
        if (value.equals("")) return definitions[4];
        if (value.equals("")) return definitions[3];
        if (value.equals("")) return definitions[9];
        // Keys with no match give an empty string, not null.
        return "";
    }
}
