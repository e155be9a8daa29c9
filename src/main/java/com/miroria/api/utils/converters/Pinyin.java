/*
 * Converts Chinese characters to toneless pinyin with pinyin4j. canConvert asks whether any
 * character has a reading. convert swaps each readable character for its first reading and copies
 * whitespace and unreadable characters verbatim. getInitials keeps just the first letter of each
 * first reading and skips whitespace and unreadable characters. Each method reads Polish.flag
 * once, and a non-zero value stops canConvert with false and makes the other two return the input
 * text.
 */
package com.miroria.api.utils.converters;

import com.miroria.api.utils.AResource;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class Pinyin {
   public static boolean canConvert(String text) {
      int flag = Polish.flag;

      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         if (flag != 0) {
            break;
         }

         // The overload without a format is used only as an existence test, and a null array means
         // the library has no reading for c.
         if (PinyinHelper.toHanyuPinyinStringArray(c) != null) {
            return true;
         }
      }

      return false;
   }

   public static String convert(String text) {
      int flag = Polish.flag;
      HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
      // Dropping tones means a reading such as "zhong1" comes out as "zhong".
      format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
      StringBuilder sb = new StringBuilder();

      for (int i = 0; i < text.length(); i++) {
         if (flag != 0) {
            return text;
         }

         char c = text.charAt(i);
         boolean whitespace = Character.isWhitespace(c);
         if (flag == 0) {
            // Whitespace is copied and the loop moves straight on, so spacing between words is
            // preserved.
            if (whitespace) {
               sb.append(c);
               if (flag == 0) {
                  continue;
               }

               AResource.verbose = !AResource.verbose;
            }

            try {
               // A character with several readings keeps only the first, so for an array {"a",
               // "b"} just "a" is appended.
               String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
               if (flag == 0) {
                  // A null array means a non-Chinese character such as 'A', which is copied as is.
                  if (py == null) {
                     sb.append(c);
                     if (flag == 0) {
                        continue;
                     }
                  }

                  if (py.length <= 0) {
                     sb.append(c);
                     if (flag == 0) {
                        continue;
                     }
                  }

                  sb.append(py[0]);
               }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
               // If the library rejects the output format, the character is kept unconverted.
               sb.append(c);
            }
         }
      }

      return sb.toString();
   }

   public static String getInitials(String text) {
      int flag = Polish.flag;
      // Unlike convert and canConvert, a null input returns null instead of failing on
      // text.length().
      if (text == null) {
         return null;
      } else {
         HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
         format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
         StringBuilder sb = new StringBuilder();

         for (int i = 0; i < text.length(); i++) {
            if (flag != 0) {
               return text;
            }

            char c = text.charAt(i);
            boolean whitespace = Character.isWhitespace(c);
            if (flag == 0) {
               if (whitespace && flag == 0) {
                  continue;
               }

               try {
                  String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
                  if (flag == 0) {
                     if (py == null) {
                        continue;
                     }

                     if (py.length <= 0) {
                        continue;
                     }

                     // For "中 国" the space is skipped and the readings zhong and guo give "zg".
                     sb.append(py[0].charAt(0));
                  }
               } catch (BadHanyuPinyinOutputFormatCombination e) {
                  // characters that cannot be converted are skipped
               }
            }
         }

         return sb.toString();
      }
   }
}
