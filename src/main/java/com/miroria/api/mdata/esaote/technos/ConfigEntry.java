/*
 * Holds one mapping rule built by the technos Parser: four strings stored in constructor order
 * plus an invert flag that is true only when the type argument equals a fixed marker string.
 */
package com.miroria.api.mdata.esaote.technos;

class ConfigEntry {
    String key;
    String id;
    String unit;
    String format;
    boolean invert;

    /**
     * The parser argument is not stored.
     */
    ConfigEntry(Parser parser, String key, String id, String unit, String format, String type) {
        this.key = key;
        this.id = id;
        this.unit = unit;
        this.format = format;
        // type must be non-null or this throws NullPointerException; Parser.parseLine turns invert
        // into flag 0 instead of 1 for setValue.
        invert = type.equals(banner);
    }

    static private final String banner = decode("");

    /** Restores a string stored XOR-masked with a five-step key. */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
