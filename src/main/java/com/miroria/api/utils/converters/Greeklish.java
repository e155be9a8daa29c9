/*
 * Transliterates a text one character at a time. Each character is lower-cased and looked up in
 * GREEK, and the string at the same index of LATIN is written; any other character passes
 * unchanged.
 */
package com.miroria.api.utils.converters;

/**
 * Writes Greek names in Latin letters (Greeklish, after ELOT 743).
 */
public class Greeklish {

  private static final String GREEK = "αβγδεζηθικλμνξοπρσςτυφχψωάέήίόύώϊϋΐΰ";
  /**
   * Each entry belongs to the character at the same index in GREEK, so both must keep the same
   * order and length.
   */
  private static final String[] LATIN = {
      "a", "v", "g", "d", "e", "z", "i", "th", "i", "k", "l", "m", "n", "x", "o", "p", "r", "s", "s", "t", "y", "f",
      "ch", "ps", "o", "a", "e", "i", "i", "o", "y", "o", "i", "y", "i", "y"
  };

  private Greeklish() {
  }

  /** Whether the text holds Greek letters. */
  public static boolean canConvert(String text) {
    if (text == null) return false;
    for (char c : text.toCharArray()) {
      if (GREEK.indexOf(Character.toLowerCase(c)) >= 0) return true;
    }
    return false;
  }

  public static String convert(String text) {
    StringBuilder sb = new StringBuilder();
    for (char c : text.toCharArray()) {
      int i = GREEK.indexOf(Character.toLowerCase(c));
      if (i < 0) {
        sb.append(c);
        continue;
      }
      String l = LATIN[i];
      // Only the first Latin letter takes the capital: Θ maps to "th" and is written "Th".
      if (Character.isUpperCase(c)) l = Character.toUpperCase(l.charAt(0)) + l.substring(1);
      sb.append(l);
    }
    return sb.toString();
  }
}
