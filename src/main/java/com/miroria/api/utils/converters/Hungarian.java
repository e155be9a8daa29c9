/*
 * Maps single characters to replacement characters through a static pair table, copying unmapped
 * characters under 0x100 and omitting higher ones. canConvert answers whether at least one
 * character is a table source. Polish.flag is read once per call, and when non-zero, canConvert
 * gives false and convert hands back the original text.
 */
package com.miroria.api.utils.converters;

public class Hungarian {
   private static char[][] mappings = {};

   public static boolean canConvert(String text) {
      int flag = Polish.flag;

      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (flag != 0) {
            return false;
         }

         for (int j = 0; j < 4; j++) {
            if (c == mappings[j][0]) {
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

         // Only the first matching row is used, because the break stops the scan once a
         // replacement has been appended.
         for (int j = 0; j < mappings.length; j++) {
            if (c == mappings[j][0]) {
               charmapped = true;
               sb.append(mappings[j][1]);
               break;
            }
         }

         if (!charmapped && c < 0x100) {
            sb.append(c);
         }
      }

      return sb.toString();
   }
}
