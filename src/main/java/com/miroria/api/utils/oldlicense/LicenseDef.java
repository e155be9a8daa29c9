/*
 * Packs a license definition (three dates, six module entries, a two-letter vendor code, feature,
 * version, user count and host id) into a 39-character dashed string, and parses such strings
 * back. encode() copies the fields into an InternalLicenseDef, which narrows them into small bit
 * fields plus redundant check values, scatters those bits over 32 six-bit slots and maps each slot
 * through a per-position symbol table. decode() runs the reverse: it validates layout, symbols and
 * check values before copying anything back. Many methods read the static ExpDate.flag and take
 * alternate branches when it is nonzero. The getters turn the raw stored fields into caller
 * values.
 */
package com.miroria.api.utils.oldlicense;

import com.miroria.api.utils.AResource;

/**
 * Holds fields in their raw stored form; getMaxUsers and getHostID apply offsets and range checks
 * only when read.
 */
class LicenseDef {
   /**
    * Three date slots. Slots 0 and 1 are converted on encode (day counted down from 31, zero-based
    * month, year minus 1999). Slot 2 is passed through raw and is what getFeature returns.
    */
   private ExpDate[] expDates = new ExpDate[]{new ExpDate(), new ExpDate(), new ExpDate()};
   /**
    * Six module entries, each a mode plus an index into expDates. In the packed form -1 is stored
    * as 3, so every entry fits two bits.
    */
   private LicenseDef.ModuleLicense[] moduleLicenses = new LicenseDef.ModuleLicense[]{
      new LicenseDef.ModuleLicense(), new LicenseDef.ModuleLicense(), new LicenseDef.ModuleLicense(), new LicenseDef.ModuleLicense(), new LicenseDef.ModuleLicense(), new LicenseDef.ModuleLicense()
   };
   /**
    * Uppercase letters pack to 0..25 and lowercase to 38..63, so each letter fits six bits and the
    * gap 26..37 is rejected on parse.
    */
   private char[] vendorCode = new char[]{'A', 'A'};
   /**
    * Packed as 14 bits across slots 5, 20, 15 and 29; parsing accepts only 1..9999.
    */
   private int feature = 1;
   /**
    * Packed as eight bits, two each in slots 15, 3, 7 and 19.
    */
   private int version = 0;
   /**
    * Stored with an offset of 13 in its low seven bits, which getMaxUsers removes; eight bits are
    * packed.
    */
   private int maxUsers = 0;
   /**
    * Low eight bits of the host id; hostIdHigh supplies bits 8 and 9 in getHostID.
    */
   private int hostIdLow = 0;
   /**
    * Three bits are packed and checked, but getHostID uses only the low two.
    */
   private int hostIdHigh = 0;
   /**
    * One symbol alphabet per output position. A slot value v is written as the character at (v +
    * 59) % 64 of its position's table, so each table is read at 64 columns. The parsing
    * constructor sums every character of every table and requires 173759.
    */
   private static final String[] symbolNames = new String[]{
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars(""))
   };
   /**
    * Permutation between output position and packedBits slot. Position i carries slot
    * symbolOrder[i]; unscrambleLicenseString walks it in reverse.
    */
   private static final int[] symbolOrder = new int[]{};
   /**
    * Messages for the NumberFormatExceptions thrown by getMaxUsers (2), getHostID (0) and
    * unscrambleLicenseString (1).
    */
   private static final String[] decodedStrings = new String[]{
      decodeString(xorChars("")),
      decodeString(xorChars("")),
      decodeString(xorChars(""))
   };

   /**
    * Returns the raw two-bit mode; index must be 0..5.
    */
   int getMode(int index) {
      return this.moduleLicenses[index].mode;
   }

   /**
    * After decode this is 0..2, or -1 when the module has no date, because the packed value 3 is
    * mapped back to -1.
    */
   int getExpDateIndex(int index) {
      return this.moduleLicenses[index].expDateIndex;
   }

   /**
    * Builds a new ExpDate from the slot's year, month and day instead of returning the stored
    * instance, unlike getFeature.
    */
   ExpDate getExpDate(int index) {
      return new ExpDate(this.expDates[index].year(), this.expDates[index].month(), this.expDates[index].day());
   }

   /**
    * Returns the stored slot 2 instance itself. Its year, month and day hold raw values with no
    * 1999 or countdown offset.
    */
   ExpDate getFeature() {
      return this.expDates[2];
   }

   int getVersion() {
      return this.version;
   }

   /**
    * Example: maxUsers 143 gives 143 & 127 = 15, and 15 - 13 = 2 users. Bit 7 is ignored, and any
    * result outside 0..101 throws unless ExpDate.flag is set.
    */
   int getMaxUsers() throws NumberFormatException {
      int flag = ExpDate.flag;
      if (flag == 0 && ((this.maxUsers & 127) - 13 < 0 || (this.maxUsers & 127) - 13 > 101)) {
         throw new NumberFormatException(decodedStrings[2]);
      } else {
         return (this.maxUsers & 127) - 13;
      }
   }

   /**
    * Combines the low two bits of hostIdHigh above hostIdLow. Example: hostIdLow 200 and
    * hostIdHigh 6 give (6 & 3) << 8 = 512, so 712. Results outside 0..1023 throw unless
    * ExpDate.flag is set.
    */
   int getHostID() throws NumberFormatException {
      int flag = ExpDate.flag;
      if (flag != 0
         || this.hostIdLow + ((this.hostIdHigh & 3) << 8) >= 0
         && this.hostIdLow + ((this.hostIdHigh & 3) << 8) <= 1023) {
         return this.hostIdLow + ((this.hostIdHigh & 3) << 8);
      } else {
         throw new NumberFormatException(decodedStrings[0]);
      }
   }

   /**
    * No range checks run on this path. Values wider than their slots lose high bits to the masks
    * in convertToString.
    */
   String encode() {
      LicenseDef.InternalLicenseDef internalDef = new LicenseDef.InternalLicenseDef(this);
      return internalDef.convertToString();
   }

   /**
    * The string is fully parsed and validated in the InternalLicenseDef constructor before
    * convertToLicenseDef writes any field, so a thrown NumberFormatException leaves this object
    * unchanged.
    */
   void decode(String license) throws NumberFormatException {
      new LicenseDef.InternalLicenseDef(license).convertToLicenseDef(this);
   }

   /**
    * Takes a 39-character key (32 symbols in eight groups of four, dashes at 4, 9, ..., 34) and
    * reorders its symbols through the reversed symbolOrder, keeping the same dashed grouping. A
    * wrong length or dash layout throws.
    */
   static String unscrambleLicenseString(String license) throws NumberFormatException {
      int flag = ExpDate.flag;
      if (license.length() == 39
         && (flag != 0
            || license.charAt(4) == '-'
            && license.charAt(9) == '-'
            && license.charAt(14) == '-'
            && license.charAt(19) == '-'
            && license.charAt(24) == '-'
            && license.charAt(29) == '-'
            && license.charAt(34) == '-')) {
         String result = "";
         if (flag != 0) {
            // with the flag set only the first position is compared
            if (0 == symbolOrder[31]) {
               result = result + '-';
            }

            return result;
         }

         // For each output position, searches for the input index whose reversed-order entry names
         // it. index + index / 4 skips the dashes, so index 5 reads character 6.
         for (int position = 0; position < 32; position++) {
            for (int index = 0; index < 32; index++) {
               if (position == symbolOrder[31 - index]) {
                  result = result + license.charAt(index + index / 4);
                  break;
               }
            }

            // Returning at position 31 keeps a dash off the end, so the output is also 39
            // characters when every position is matched.
            if (position == 31) {
               return result;
            }

            if (position % 4 == 3) {
               result = result + '-';
            }
         }

         return result;
      } else {
         throw new NumberFormatException(decodedStrings[1]);
      }
   }

   /**
    * Only a one-character input has its character XORed with 30; any other input is returned as is
    * before decodeString runs.
    */
   private static char[] xorChars(String encoded) {
      char[] chars = encoded.toCharArray();
      if (chars.length == 1) {
         chars[0] = (char)(chars[0] ^ 30);
      }

      return chars;
   }

   /**
    * XORs each character in place with a key chosen by its position modulo 5, then interns the
    * result, so identical outputs share one String instance.
    */
   private static String decodeString(char[] chars) {
      int index = 0;

      while (index < chars.length) {
         int key;
         switch (index % 5) {
            case 0:
               key = 26;
               break;
            case 1:
               key = 58;
               break;
            case 2:
               key = 120;
               break;
            case 3:
               key = 34;
               break;
            default:
               key = 30;
               break;
         }

         chars[index] = (char)(chars[index] ^ key);
         index++;
      }

      return new String(chars).intern();
   }

   /**
    * Intermediate packed form. Every field is narrowed to a few bits, redundant check fields are
    * added, and packedBits holds the 32 six-bit slots that map one to one onto key characters.
    */
   class InternalLicenseDef {
      InternalExpDate[] expDates;
      InternalModuleLicense[] moduleLicenses;
      int vendorCodeFirst;
      int vendorCodeSecond;
      int feature;
      int version;
      int maxUsers;
      int hostIdLow;
      int hostIdHigh;
      /**
       * The three checks are cross-linked rather than matched by name: versionCheck holds
       * ~maxUsers & 255, maxUsersCheck holds ~hostIdLow & 255, and hostIdCheck holds ~hostIdHigh &
       * 7. The parser recomputes each one.
       */
      int versionCheck;
      int maxUsersCheck;
      int hostIdCheck;
      /**
       * Slot values 0..63 while encoding; after parsing they may be negative, which the bit
       * extractors mask away.
       */
      transient int[] packedBits;
      /**
       * Messages for the parse failures, selected by index in the String constructor.
       */
      private static final String[] decodedStrings = new String[]{
         decodeInternalString(""),
         decodeInternalString(""),
         decodeInternalString(""),
         decodeInternalString(""),
         decodeInternalString(""),
         decodeInternalString(""),
         decodeInternalString("")
      };

      /**
       * Same in-place XOR scheme as decodeString with its own five-key cycle and no
       * single-character step.
       */
      private static String decodeInternalString(String encoded) {
         char[] chars = encoded.toCharArray();
         int index = 0;

         while (index < chars.length) {
            int key;
            switch (index % 5) {
               case 0:
                  key = 111;
                  break;
               case 1:
                  key = 50;
                  break;
               case 2:
                  key = 49;
                  break;
               case 3:
                  key = 46;
                  break;
               default:
                  key = 84;
                  break;
            }

            chars[index] = (char)(chars[index] ^ key);
            index++;
         }

         return new String(chars).intern();
      }

      /**
       * Converts public fields into the narrowed packed form.
       */
      InternalLicenseDef(LicenseDef def) {
         int flag = ExpDate.flag;
         this.expDates = new InternalExpDate[]{new InternalExpDate(), new InternalExpDate(), new InternalExpDate()};
         this.moduleLicenses = new InternalModuleLicense[]{
            new InternalModuleLicense(),
            new InternalModuleLicense(),
            new InternalModuleLicense(),
            new InternalModuleLicense(),
            new InternalModuleLicense(),
            new InternalModuleLicense()
         };
         this.packedBits = new int[32];
         int moduleIndex = 0;

         for (int dateIndex = 0; dateIndex < 2; dateIndex++) {
            if (flag != 0) {
               // with the flag set the dates stay unset and a defined first date shifts the module loop
               moduleIndex = def.expDates[dateIndex].isDefined() ? 1 : 0;
               break;
            }

            // Example: 15 March 2024 gives day 31 - 14 = 17, month 2 and yearOffset 25. Each field
            // has five bits (month four), so years run 1999..2030.
            if (def.expDates[dateIndex].isDefined()) {
               this.expDates[dateIndex].day = 31 - (def.expDates[dateIndex].day() - 1);
               this.expDates[dateIndex].month = def.expDates[dateIndex].month() - 1;
               this.expDates[dateIndex].yearOffset = def.expDates[dateIndex].year() - 1999;
            } else {
               // An undefined date takes the low five bits of the current epoch second as its day,
               // so it does not always encode the same. Month 13 marks it, and yearOffset becomes
               // the complement of the day: day 5 gives 26. The parser checks that complement.
               this.expDates[dateIndex].day = (int)(System.currentTimeMillis() / 1000L) & 31;
               this.expDates[dateIndex].month = 13;
               this.expDates[dateIndex].yearOffset = ~this.expDates[dateIndex].day & 31;
            }

            // Precedence makes this ((day << 1) ^ yearOffset) | ~month. For 17, 2, 25: 34 ^ 25 =
            // 59, and 59 | ~2 sets every bit, so 63.
            this.expDates[dateIndex].check = (this.expDates[dateIndex].day << 1 ^ this.expDates[dateIndex].yearOffset | ~this.expDates[dateIndex].month) & 63;
         }

         // Slot 2 is copied raw with no offsets. Only the low five bits of day and yearOffset and
         // four of month survive packing.
         if (flag == 0) {
            this.expDates[2].day = def.expDates[2].day();
            this.expDates[2].month = def.expDates[2].month();
            this.expDates[2].yearOffset = def.expDates[2].year();
            this.expDates[2].check = (this.expDates[2].day << 1 ^ this.expDates[2].yearOffset | ~this.expDates[2].month) & 63;
         }

         for (; moduleIndex < 6; moduleIndex++) {
            int mode = def.moduleLicenses[moduleIndex].mode;
            if (flag == 0) {
               this.moduleLicenses[moduleIndex].mode = mode;
               // -1 becomes 3 so the index fits two bits. Other values pass through and are masked
               // to two bits later.
               if (def.moduleLicenses[moduleIndex].expDateIndex == -1) {
                  this.moduleLicenses[moduleIndex].expDateIndex = 3;
               } else {
                  this.moduleLicenses[moduleIndex].expDateIndex = def.moduleLicenses[moduleIndex].expDateIndex;
               }
            } else {
               this.moduleLicenses[moduleIndex].expDateIndex = mode;
            }

            // Example: mode 1 with index 3 gives modeCheck 2, expDateCheck 0 and mixCheck 1 ^ 3 =
            // 2. Parsing recomputes all three.
            this.moduleLicenses[moduleIndex].modeCheck = ~this.moduleLicenses[moduleIndex].mode & 3;
            this.moduleLicenses[moduleIndex].expDateCheck = ~this.moduleLicenses[moduleIndex].expDateIndex & 3;
            this.moduleLicenses[moduleIndex].mixCheck = (this.moduleLicenses[moduleIndex].mode ^ this.moduleLicenses[moduleIndex].expDateIndex) & 3;
            if (flag != 0) {
               break;
            }
         }

         // 'A'..'Z' map to 0..25. Everything else uses the lowercase formula, so 'c' maps to 40.
         if (def.vendorCode[0] < 'A') {
            this.vendorCodeFirst = def.vendorCode[0] - 'a' + 38;
         } else if (def.vendorCode[0] <= 'Z') {
            this.vendorCodeFirst = def.vendorCode[0] - 'A';
            if (flag != 0) {
               this.vendorCodeFirst = def.vendorCode[0] - 'a' + 38;
            }
         } else {
            this.vendorCodeFirst = def.vendorCode[0] - 'a' + 38;
         }

         if (def.vendorCode[1] < 'A') {
            this.vendorCodeSecond = def.vendorCode[1] - 'a' + 38;
         } else if (def.vendorCode[1] <= 'Z') {
            this.vendorCodeSecond = def.vendorCode[1] - 'A';
            if (flag != 0) {
               this.vendorCodeSecond = def.vendorCode[1] - 'a' + 38;
            }
         } else {
            this.vendorCodeSecond = def.vendorCode[1] - 'a' + 38;
         }

         this.feature = def.feature;
         this.version = def.version;
         this.maxUsers = def.maxUsers;
         this.hostIdLow = def.hostIdLow;
         this.hostIdHigh = def.hostIdHigh;
         this.versionCheck = ~this.maxUsers & 255;
         this.maxUsersCheck = ~this.hostIdLow & 255;
         this.hostIdCheck = ~this.hostIdHigh & 7;
      }

      /**
       * Each line places a masked piece of one field into a slot. The bit positions here must
       * match the extractor calls in the parsing constructor exactly. Example: expDates[0].day 17
       * puts 17 & 7 = 1 into slot 11's high three bits and (17 & 24) << 1 = 32 into slot 4's high
       * two bits.
       */
      String convertToString() {
         int flag = ExpDate.flag;
         this.packedBits[0] = this.expDates[2].check >>> 3 & 7;
         this.packedBits[0] = this.packedBits[0] + ((this.expDates[1].check & 7) << 3);
         this.packedBits[1] = this.expDates[0].month & 3;
         this.packedBits[1] = this.packedBits[1] + (this.moduleLicenses[5].mode << 2 & 12);
         this.packedBits[1] = this.packedBits[1] + (this.moduleLicenses[1].modeCheck << 4 & 48);
         this.packedBits[2] = this.vendorCodeFirst >>> 3 & 7;
         this.packedBits[2] = this.packedBits[2] + ((this.expDates[0].yearOffset & 7) << 3);
         this.packedBits[3] = (this.version & 12) >>> 2;
         this.packedBits[3] = this.packedBits[3] + ((this.moduleLicenses[0].mode & 3) << 2);
         this.packedBits[3] = this.packedBits[3] + ((this.moduleLicenses[3].expDateIndex & 3) << 4);
         this.packedBits[4] = this.moduleLicenses[2].mode & 3;
         this.packedBits[4] = this.packedBits[4] + ((this.moduleLicenses[3].expDateCheck & 3) << 2);
         this.packedBits[4] = this.packedBits[4] + ((this.expDates[0].day & 24) << 1);
         this.packedBits[5] = this.feature & 15;
         this.packedBits[5] = this.packedBits[5] + ((this.moduleLicenses[5].expDateIndex & 3) << 4);
         this.packedBits[6] = this.moduleLicenses[4].mode & 3;
         this.packedBits[6] = this.packedBits[6] + (this.expDates[1].month & 12);
         this.packedBits[6] = this.packedBits[6] + ((this.moduleLicenses[2].modeCheck & 3) << 4);
         this.packedBits[7] = this.moduleLicenses[1].expDateCheck & 3;
         this.packedBits[7] = this.packedBits[7] + ((this.expDates[2].day & 24) >>> 1);
         this.packedBits[7] = this.packedBits[7] + (this.version & 48);
         this.packedBits[8] = this.expDates[1].month & 3;
         this.packedBits[8] = this.packedBits[8] + ((this.moduleLicenses[5].expDateCheck & 3) << 2);
         this.packedBits[8] = this.packedBits[8] + ((this.moduleLicenses[0].modeCheck & 3) << 4);
         this.packedBits[9] = this.vendorCodeFirst & 7;
         this.packedBits[9] = this.packedBits[9] + ((this.expDates[2].yearOffset & 7) << 3);
         this.packedBits[10] = this.moduleLicenses[4].expDateCheck & 3;
         this.packedBits[10] = this.packedBits[10] + ((this.moduleLicenses[1].mixCheck & 3) << 2);
         this.packedBits[10] = this.packedBits[10] + ((this.moduleLicenses[3].mode & 3) << 4);
         this.packedBits[11] = this.expDates[1].yearOffset & 7;
         this.packedBits[11] = this.packedBits[11] + ((this.expDates[0].day & 7) << 3);
         this.packedBits[12] = this.expDates[0].check & 7;
         this.packedBits[12] = this.packedBits[12] + ((this.expDates[1].day & 7) << 3);
         this.packedBits[13] = this.moduleLicenses[1].mode & 3;
         this.packedBits[13] = this.packedBits[13] + ((this.expDates[2].yearOffset & 24) >>> 1);
         this.packedBits[13] = this.packedBits[13] + ((this.moduleLicenses[4].mixCheck & 3) << 4);
         this.packedBits[14] = this.moduleLicenses[3].mixCheck & 3;
         this.packedBits[14] = this.packedBits[14] + ((this.moduleLicenses[0].expDateCheck & 3) << 2);
         this.packedBits[14] = this.packedBits[14] + ((this.expDates[2].month & 3) << 4);
         this.packedBits[15] = this.moduleLicenses[2].expDateCheck & 3;
         this.packedBits[15] = this.packedBits[15] + ((this.version & 3) << 2);
         this.packedBits[15] = this.packedBits[15] + ((this.feature & 768) >>> 4);
         this.packedBits[16] = this.moduleLicenses[0].mixCheck & 3;
         this.packedBits[16] = this.packedBits[16] + ((this.expDates[1].day & 24) >>> 1);
         this.packedBits[16] = this.packedBits[16] + ((this.moduleLicenses[4].modeCheck & 3) << 4);
         this.packedBits[17] = this.moduleLicenses[5].modeCheck & 3;
         this.packedBits[17] = this.packedBits[17] + ((this.moduleLicenses[2].expDateIndex & 3) << 2);
         this.packedBits[17] = this.packedBits[17] + ((this.expDates[0].yearOffset & 24) << 1);
         this.packedBits[18] = this.moduleLicenses[0].expDateIndex & 3;
         this.packedBits[18] = this.packedBits[18] + ((this.moduleLicenses[5].mixCheck & 3) << 2);
         this.packedBits[18] = this.packedBits[18] + ((this.expDates[0].month & 12) << 2);
         this.packedBits[19] = (this.version & 192) >>> 6;
         this.packedBits[19] = this.packedBits[19] + ((this.expDates[1].yearOffset & 24) >>> 1);
         this.packedBits[19] = this.packedBits[19] + ((this.moduleLicenses[1].expDateIndex & 3) << 4);
         this.packedBits[20] = this.moduleLicenses[3].modeCheck & 3;
         this.packedBits[20] = this.packedBits[20] + ((this.feature & 240) >>> 2);
         this.packedBits[21] = (this.expDates[2].month & 12) >>> 2;
         this.packedBits[21] = this.packedBits[21] + ((this.moduleLicenses[4].expDateIndex & 3) << 2);
         this.packedBits[21] = this.packedBits[21] + ((this.moduleLicenses[2].mixCheck & 3) << 4);
         this.packedBits[22] = this.expDates[0].check >>> 3 & 7;
         this.packedBits[22] = this.packedBits[22] + ((this.expDates[2].day & 7) << 3);
         this.packedBits[23] = this.expDates[1].check >>> 3 & 7;
         this.packedBits[23] = this.packedBits[23] + ((this.expDates[2].check & 7) << 3);
         this.packedBits[24] = (this.hostIdLow & 192) >>> 6;
         this.packedBits[24] = this.packedBits[24] + ((this.maxUsers & 240) >>> 2);
         this.packedBits[25] = this.hostIdCheck & 7;
         this.packedBits[25] = this.packedBits[25] + ((this.vendorCodeSecond & 7) << 3);
         this.packedBits[26] = this.maxUsers & 3;
         this.packedBits[26] = this.packedBits[26] + ((this.maxUsersCheck & 15) << 2);
         this.packedBits[27] = this.vendorCodeSecond >>> 3 & 7;
         this.packedBits[27] = this.packedBits[27] + ((this.hostIdHigh & 7) << 3);
         this.packedBits[28] = (this.versionCheck & 60) >>> 2;
         this.packedBits[28] = this.packedBits[28] + (this.hostIdLow & 48);
         this.packedBits[29] = this.feature >>> 10 & 15;
         this.packedBits[29] = this.packedBits[29] + ((this.versionCheck & 192) >>> 2);
         this.packedBits[30] = this.versionCheck & 3;
         this.packedBits[30] = this.packedBits[30] + ((this.hostIdLow & 15) << 2);
         this.packedBits[31] = (this.maxUsers & 12) >>> 2;
         this.packedBits[31] = this.packedBits[31] + ((this.maxUsersCheck & 240) >>> 2);
         String result = "";

         // Position i takes slot symbolOrder[i] and writes the character at (value + 59) % 64 of
         // table i; slot value 5 picks column 0. A dash follows every fourth character, giving 32
         // + 7 = 39 characters.
         for (int index = 0; index < 32; index++) {
            result = result
               + LicenseDef.symbolNames[index].charAt(((this.packedBits[LicenseDef.symbolOrder[index]] & 63) + 59) % 64);
            if (flag != 0) {
               break;
            }

            // At the last position the loop ends before a trailing dash is appended.
            if (index == 31) {
               if (flag == 0) {
                  break;
               }

               AResource.verbose = !AResource.verbose;
            }

            if (index % 4 == 3) {
               result = result + '-';
            }
         }

         return result;
      }

      /**
       * Bits 0..2 of a slot. Like every extractor, the mask also turns a negative parsed slot
       * value into its six-bit form.
       */
      int LOW3(int index) {
         return this.packedBits[index] & 7;
      }

      /**
       * Bits 3..5 of a slot; slot value 0b101011 gives 5.
       */
      int HIGH3(int index) {
         return (this.packedBits[index] & 56) >>> 3 & 7;
      }

      /**
       * Bits 0..1 of a slot.
       */
      int LOW2(int index) {
         return this.packedBits[index] & 3;
      }

      /**
       * Bits 2..3 of a slot.
       */
      int MID2(int index) {
         return (this.packedBits[index] & 12) >>> 2 & 3;
      }

      /**
       * Bits 4..5 of a slot.
       */
      int HIGH2(int index) {
         return (this.packedBits[index] & 48) >>> 4 & 3;
      }

      /**
       * Bits 0..3 of a slot.
       */
      int LOW4(int index) {
         return this.packedBits[index] & 15;
      }

      /**
       * Bits 2..5 of a slot, the layout used for four-bit pieces stored above a two-bit piece.
       */
      int MIDHIGH4(int index) {
         return (this.packedBits[index] & 60) >>> 2 & 15;
      }

      /**
       * Parses a key string. Checks run in a fixed order, each with its own message index: table
       * checksum (2), dash layout (5), unknown symbol (3), dates (4), modules (0), vendor and
       * feature ranges (6), then cross checks (1).
       */
      InternalLicenseDef(String license) throws NumberFormatException {
         int flag = ExpDate.flag;
         this.expDates = new InternalExpDate[]{new InternalExpDate(), new InternalExpDate(), new InternalExpDate()};
         this.moduleLicenses = new InternalModuleLicense[]{
            new InternalModuleLicense(),
            new InternalModuleLicense(),
            new InternalModuleLicense(),
            new InternalModuleLicense(),
            new InternalModuleLicense(),
            new InternalModuleLicense()
         };
         this.packedBits = new int[32];
         if (flag != 0) {
            // with the flag set the string is read past the checksum offset and always rejected
            license.charAt(173759);
            throw new NumberFormatException(decodedStrings[1]);
         }

         // the symbol tables must add up to a fixed checksum
         int checksum = 0;

         // Reads 64 columns of all 32 tables, so a shorter table raises
         // StringIndexOutOfBoundsException from charAt before the key is examined.
         for (int row = 0; row < 32; row++) {
            String symbols = LicenseDef.symbolNames[row];

            for (int column = 0; column < 64; column++) {
               checksum += symbols.charAt(column);
            }
         }

         if (checksum != 173759) {
            throw new NumberFormatException(decodedStrings[2]);
         } else if (license.length() == 39
            && license.charAt(4) == '-'
            && license.charAt(9) == '-'
            && license.charAt(14) == '-'
            && license.charAt(19) == '-'
            && license.charAt(24) == '-'
            && license.charAt(29) == '-'
            && license.charAt(34) == '-') {
            int position = 0;

            // position walks the raw string and skips a dash when it lands on one. Index 4 finds
            // the dash at 4 and reads 5, so the 32 symbols consume all 39 characters.
            for (int index = 0; index < 32; index++) {
               String symbols = LicenseDef.symbolNames[index];
               char symbol = license.charAt(position);
               if (symbol == '-') {
                  position++;
                  symbol = license.charAt(position);
               }

               int value = symbols.indexOf(symbol);
               if (value == -1) {
                  throw new NumberFormatException(decodedStrings[3]);
               }

               // Java's % keeps the sign, so column 0 gives -59. This is harmless because every
               // extractor masks to six bits, and -59 & 63 = 5, the value that was encoded.
               this.packedBits[LicenseDef.symbolOrder[index]] = (value - 59) % 64;
               position++;
            }

            // Reassembles each field from the same slots and bit positions convertToString wrote.
            // Example: HIGH3(11) = 1 and HIGH2(4) = 2 rebuild day 1 + 16 = 17.
            this.expDates[0].day = this.HIGH3(11) + (this.HIGH2(4) << 3);
            this.expDates[0].month = this.LOW2(1) + (this.HIGH2(18) << 2);
            this.expDates[0].yearOffset = this.HIGH3(2) + (this.HIGH2(17) << 3);
            this.expDates[0].check = this.LOW3(12) + (this.LOW3(22) << 3);
            this.expDates[1].day = this.HIGH3(12) + (this.MID2(16) << 3);
            this.expDates[1].month = this.LOW2(8) + (this.MID2(6) << 2);
            this.expDates[1].yearOffset = this.LOW3(11) + (this.MID2(19) << 3);
            this.expDates[1].check = this.HIGH3(0) + (this.LOW3(23) << 3);
            this.expDates[2].day = this.HIGH3(22) + (this.MID2(7) << 3);
            this.expDates[2].month = this.HIGH2(14) + (this.LOW2(21) << 2);
            this.expDates[2].yearOffset = this.HIGH3(9) + (this.MID2(13) << 3);
            this.expDates[2].check = this.HIGH3(23) + (this.LOW3(0) << 3);
            this.moduleLicenses[0].mode = this.MID2(3);
            this.moduleLicenses[0].expDateIndex = this.LOW2(18);
            this.moduleLicenses[0].modeCheck = this.HIGH2(8);
            this.moduleLicenses[0].expDateCheck = this.MID2(14);
            this.moduleLicenses[0].mixCheck = this.LOW2(16);
            this.moduleLicenses[1].mode = this.LOW2(13);
            this.moduleLicenses[1].expDateIndex = this.HIGH2(19);
            this.moduleLicenses[1].modeCheck = this.HIGH2(1);
            this.moduleLicenses[1].expDateCheck = this.LOW2(7);
            this.moduleLicenses[1].mixCheck = this.MID2(10);
            this.moduleLicenses[2].mode = this.LOW2(4);
            this.moduleLicenses[2].expDateIndex = this.MID2(17);
            this.moduleLicenses[2].modeCheck = this.HIGH2(6);
            this.moduleLicenses[2].expDateCheck = this.LOW2(15);
            this.moduleLicenses[2].mixCheck = this.HIGH2(21);
            this.moduleLicenses[3].mode = this.HIGH2(10);
            this.moduleLicenses[3].expDateIndex = this.HIGH2(3);
            this.moduleLicenses[3].modeCheck = this.LOW2(20);
            this.moduleLicenses[3].expDateCheck = this.MID2(4);
            this.moduleLicenses[3].mixCheck = this.LOW2(14);
            this.moduleLicenses[4].mode = this.LOW2(6);
            this.moduleLicenses[4].expDateIndex = this.MID2(21);
            this.moduleLicenses[4].modeCheck = this.HIGH2(16);
            this.moduleLicenses[4].expDateCheck = this.LOW2(10);
            this.moduleLicenses[4].mixCheck = this.HIGH2(13);
            this.moduleLicenses[5].mode = this.MID2(1);
            this.moduleLicenses[5].expDateIndex = this.HIGH2(5);
            this.moduleLicenses[5].modeCheck = this.LOW2(17);
            this.moduleLicenses[5].expDateCheck = this.MID2(8);
            this.moduleLicenses[5].mixCheck = this.MID2(18);
            // Two three-bit halves per vendor letter: low half from slot 9 or 25, high half from
            // slot 2 or 27.
            this.vendorCodeFirst = this.LOW3(9) + (this.LOW3(2) << 3);
            this.vendorCodeSecond = this.HIGH3(25) + (this.LOW3(27) << 3);
            // Example: feature 1234 arrives as 2 from slot 5, 13 from slot 20, 0 from slot 15 and
            // 1 from slot 29, giving 2 + 208 + 0 + 1024 = 1234.
            this.feature = this.LOW4(5) + (this.MIDHIGH4(20) << 4) + (this.HIGH2(15) << 8);
            this.feature += this.LOW4(29) << 10;
            this.version = this.MID2(15) + (this.LOW2(3) << 2) + (this.HIGH2(7) << 4) + (this.LOW2(19) << 6);
            this.maxUsers = this.LOW2(26) + (this.LOW2(31) << 2) + (this.MIDHIGH4(24) << 4);
            this.hostIdLow = this.MIDHIGH4(30) + (this.HIGH2(28) << 4) + (this.LOW2(24) << 6);
            this.hostIdHigh = this.HIGH3(27);
            this.versionCheck = this.LOW2(30) + (this.LOW4(28) << 2) + (this.HIGH2(29) << 6);
            this.maxUsersCheck = this.MIDHIGH4(26) + (this.MIDHIGH4(31) << 4);
            this.hostIdCheck = this.LOW3(25);
            boolean invalid = false;

            // Only the first two dates are validated. An undefined one (month 13) must carry the
            // complement of its day as yearOffset. A defined one needs a nonzero countdown day and
            // month 0..11. Both must match the recomputed check.
            for (int dateIndex = 0; dateIndex < 2 && !invalid; dateIndex++) {
               if (this.expDates[dateIndex].month == 13) {
                  if (this.expDates[dateIndex].yearOffset != (~this.expDates[dateIndex].day & 31)) {
                     invalid = true;
                  }
               } else if (this.expDates[dateIndex].day == 0 || this.expDates[dateIndex].month > 11) {
                  invalid = true;
               }

               if (!invalid
                  && this.expDates[dateIndex].check
                     != ((this.expDates[dateIndex].day << 1 ^ this.expDates[dateIndex].yearOffset | ~this.expDates[dateIndex].month) & 63)) {
                  invalid = true;
               }
            }

            if (invalid) {
               throw new NumberFormatException(decodedStrings[4]);
            } else {
               // Each module's three check fields must equal their recomputation from mode and
               // date index.
               for (int moduleIndex = 0; moduleIndex < 6 && !invalid; moduleIndex++) {
                  if (this.moduleLicenses[moduleIndex].modeCheck != (~this.moduleLicenses[moduleIndex].mode & 3)) {
                     invalid = true;
                  } else if (this.moduleLicenses[moduleIndex].expDateCheck != (~this.moduleLicenses[moduleIndex].expDateIndex & 3)) {
                     invalid = true;
                  } else if (this.moduleLicenses[moduleIndex].mixCheck
                     != ((this.moduleLicenses[moduleIndex].mode ^ this.moduleLicenses[moduleIndex].expDateIndex) & 3)) {
                     invalid = true;
                  }
               }

               if (invalid) {
                  throw new NumberFormatException(decodedStrings[0]);
               } else {
                  // Codes 26..37 match no letter, and the feature must lie in 1..9999.
                  if (this.vendorCodeFirst > 25 && this.vendorCodeFirst < 38
                     || this.vendorCodeSecond > 25 && this.vendorCodeSecond < 38
                     || this.feature < 1
                     || this.feature > 9999) {
                     invalid = true;
                  }

                  if (invalid) {
                     throw new NumberFormatException(decodedStrings[6]);
                  } else {
                     // All three cross checks are evaluated before one combined exception.
                     if (this.versionCheck != (~this.maxUsers & 255)) {
                        invalid = true;
                     }

                     if (this.maxUsersCheck != (~this.hostIdLow & 255)) {
                        invalid = true;
                     }

                     if (this.hostIdCheck != (~this.hostIdHigh & 7)) {
                        invalid = true;
                     }

                     if (invalid) {
                        throw new NumberFormatException(decodedStrings[1]);
                     } else {
                        if (AResource.verbose) {
                           flag++;
                           ExpDate.flag = flag;
                        }
                     }
                  }
               }
            }
         } else {
            throw new NumberFormatException(decodedStrings[5]);
         }
      }

      /**
       * Inverse of the field conversion done by the other constructor.
       */
      void convertToLicenseDef(LicenseDef def) {
         int flag = ExpDate.flag;
         if (flag != 0) {
            // with the flag set no dates are copied and only the first module is touched
            if (this.expDates[0].month < 13) {
               def.moduleLicenses[0].expDateIndex = this.moduleLicenses[0].mode;
            }
         } else {
            for (int dateIndex = 0; dateIndex < 2; dateIndex++) {
               // Month 13 marks an undefined date and becomes a default ExpDate. Otherwise day 17,
               // month 2 and yearOffset 25 give 15 March 2024.
               if (this.expDates[dateIndex].month == 13) {
                  def.expDates[dateIndex] = new ExpDate();
               } else {
                  def.expDates[dateIndex] = new ExpDate(
                     this.expDates[dateIndex].yearOffset + 1999,
                     this.expDates[dateIndex].month + 1,
                     31 - this.expDates[dateIndex].day + 1
                  );
               }
            }

            // Slot 2 is rebuilt from its raw values through the four-argument ExpDate constructor,
            // in year, month, day order.
            def.expDates[2] = new ExpDate(this.expDates[2].yearOffset, this.expDates[2].month, this.expDates[2].day, true);

            for (int moduleIndex = 0; moduleIndex < 6; moduleIndex++) {
               def.moduleLicenses[moduleIndex].mode = this.moduleLicenses[moduleIndex].mode;
               // Packed index 3 means no date and becomes -1 again.
               if (this.moduleLicenses[moduleIndex].expDateIndex == 3) {
                  def.moduleLicenses[moduleIndex].expDateIndex = -1;
               } else {
                  def.moduleLicenses[moduleIndex].expDateIndex = this.moduleLicenses[moduleIndex].expDateIndex;
               }
            }
         }

         // 0..25 become 'A'..'Z' (65 + code); anything above becomes a lowercase letter, so 40
         // gives 'c'.
         if (this.vendorCodeFirst <= 25) {
            def.vendorCode[0] = (char)(this.vendorCodeFirst + 65);
            if (flag != 0) {
               def.vendorCode[0] = (char)(this.vendorCodeFirst - 38 + 97);
            }
         } else {
            def.vendorCode[0] = (char)(this.vendorCodeFirst - 38 + 97);
         }

         if (this.vendorCodeSecond <= 25) {
            def.vendorCode[1] = (char)(this.vendorCodeSecond + 65);
            if (flag != 0) {
               def.vendorCode[1] = (char)(this.vendorCodeSecond - 38 + 97);
            }
         } else {
            def.vendorCode[1] = (char)(this.vendorCodeSecond - 38 + 97);
         }

         def.feature = this.feature;
         def.version = this.version;
         def.maxUsers = this.maxUsers;
         def.hostIdLow = this.hostIdLow;
         def.hostIdHigh = this.hostIdHigh;
      }

      /**
       * Packed date: five-bit countdown day, four-bit month (13 means undefined), five-bit year
       * offset and six-bit check.
       */
      class InternalExpDate {
         int day;
         int month;
         int yearOffset;
         int check;
      }

      /**
       * Packed module entry: two-bit mode and date index plus three two-bit checks derived from
       * them.
       */
      class InternalModuleLicense {
         int mode;
         int expDateIndex;
         int modeCheck;
         int expDateCheck;
         int mixCheck;
      }
   }

   /**
    * Defaults mean mode 0 and no expiry date; -1 marks the missing date.
    */
   class ModuleLicense {
      int mode = 0;
      int expDateIndex = -1;
   }
}
