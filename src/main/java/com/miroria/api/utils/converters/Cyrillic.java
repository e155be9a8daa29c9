/*
 * Transliterates text through a static table whose rows hold two single-character keys and a
 * replacement string. The static initializer fills this table once, before either public method
 * can run. canConvert reports whether any character matches the first character of either key.
 * convert replaces each match with that row's replacement, keeps other characters below 256 and
 * drops the rest. Both methods read Polish.flag once on entry, and a non-zero value makes
 * canConvert answer false and convert return its input unchanged.
 */
package com.miroria.api.utils.converters;

public class Cyrillic {
   private static String[][] mappings;

   /**
    * Returns on the first matching character, so an empty string yields false.
    */
   public static boolean canConvert(String text) {
      int flag = Polish.flag;

      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (flag != 0) {
            return false;
         }

         for (int j = 0; j < mappings.length; j++) {
            if (c == mappings[j][0].charAt(0) || c == mappings[j][1].charAt(0)) {
               return true;
            }
         }
      }

      return false;
   }

   public static String convert(String text) {
      int flag = Polish.flag;
      StringBuffer sb = new StringBuffer();

      for (int i = 0; i < text.length(); i++) {
         if (flag != 0) {
            return text;
         }

         char c = text.charAt(i);
         boolean charmapped = false;

         // A match on either key column appends the same column-2 replacement, so both listed
         // letters share one output, and the break makes the first matching row win.
         for (int j = 0; j < mappings.length; j++) {
            if (c == mappings[j][0].charAt(0)) {
               charmapped = true;
               sb.append(mappings[j][2]);
               break;
            } else if (c == mappings[j][1].charAt(0)) {
               charmapped = true;
               sb.append(mappings[j][2]);
               break;
            }
         }

         // Unmapped characters survive only below 256, so an unmapped 'a' (97) is copied while an
         // unmapped character at 0x4E00 is dropped from the output.
         if (!charmapped && c < 256) {
            sb.append(c);
         }
      }

      return sb.toString();
   }

   // Some replacements are stored XOR-encoded with a repeating five-value key
   private static String decode(String encoded) {
      char[] chars = encoded.toCharArray();
      int i = 0;
      while (i < chars.length) {
         int key;
         // The key depends only on position modulo 5, so index 7 gives 7 % 5 = 2 and key 60, and
         // index 10 wraps back to key 12.
         switch (i % 5) {
            case 0:
               key = 12;
               break;
            case 1:
               key = 59;
               break;
            case 2:
               key = 60;
               break;
            case 3:
               key = 59;
               break;
            default:
               key = 18;
               break;
         }
         // XOR is its own inverse, so running the same key sequence over the result restores the
         // input, and the string length never changes.
         chars[i] = (char) (chars[i] ^ key);
         i++;
      }
      // Interning returns the pooled instance, so equal decoded replacements share one String
      // object.
      return new String(chars).intern();
   }

   static {
      // Each entry: upper-case letter, lower-case letter, Latin replacement
      String[][] table = new String[33][];
      table[0] = new String[]{"", "", ""};
      table[1] = new String[]{"", "", ""};
      table[2] = new String[]{"", "", ""};
      table[3] = new String[]{"", "", ""};
      table[4] = new String[]{"", "", ""};
      table[5] = new String[]{"", "", ""};
      table[6] = new String[]{"", "", ""};
      table[7] = new String[]{"", "", decode("")};
      table[8] = new String[]{"", "", ""};
      table[9] = new String[]{"", "", ""};
      table[10] = new String[]{"", "", ""};
      table[11] = new String[]{"", "", ""};
      table[12] = new String[]{"", "", ""};
      table[13] = new String[]{"", "", ""};
      table[14] = new String[]{"", "", ""};
      table[15] = new String[]{"", "", ""};
      table[16] = new String[]{"", "", ""};
      table[17] = new String[]{"", "", ""};
      table[18] = new String[]{"", "", ""};
      table[19] = new String[]{"", "", ""};
      table[20] = new String[]{"", "", ""};
      table[21] = new String[]{"", "", ""};
      table[22] = new String[]{"", "", decode("")};
      table[23] = new String[]{"", "", decode("")};
      table[24] = new String[]{"", "", decode("")};
      table[25] = new String[]{"", "", decode("")};
      table[26] = new String[]{"", "", decode("")};
      table[27] = new String[]{"", "", ""};
      table[28] = new String[]{"", "", ""};
      table[29] = new String[]{"", "", ""};
      table[30] = new String[]{"", "", ""};
      table[31] = new String[]{"", "", decode("")};
      table[32] = new String[]{"", "", decode("")};
      // The field is assigned only after all 33 rows are built, so the table becomes visible as a
      // whole during class initialization.
      mappings = table;
   }
}
