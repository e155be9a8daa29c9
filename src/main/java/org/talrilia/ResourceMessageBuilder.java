/*
 * Assembles a localized summary sentence from whichever resource keys are members of this set,
 * looking each part up in a ResourceBundle. The static initializer runs every key and separator
 * through decodeChars once, then groups keys that are reported as lists into primaryKeys and
 * secondaryKeys. buildMessage writes an opening part from keys 1 to 3, then returns early unless
 * key 4, a secondary key or a primary key is present. Otherwise it adds a clause chosen by
 * lengthsdiffer, a list of primary keys, then either a list of secondary keys or key 15's text,
 * and finally key 31's text.
 */
package org.talrilia;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.ResourceBundle;

// Builds a message string from the resource keys contained in this set.

// The separators and bundle keys used between the parts are stored in textParts.

class ResourceMessageBuilder extends HashSet<Object>
{
  /**
   * Filled by the static initializer; buildMessage tests membership of this set against these
   * fields and looks the present ones up in the bundle.
   */
  static String resourceKey1, resourceKey2, resourceKey3, resourceKey4,
                resourceKey5, resourceKey6, resourceKey7, resourceKey8,
                resourceKey9, resourceKey10,resourceKey11,resourceKey12,
                resourceKey13,resourceKey14,resourceKey15,resourceKey16,
				resourceKey17,resourceKey18,resourceKey19,resourceKey20,
				resourceKey21,resourceKey22,resourceKey23,resourceKey24,
				resourceKey25,resourceKey26,resourceKey27,resourceKey28,
				resourceKey29,resourceKey30,resourceKey31,resourceKey32;

  /**
   * Keys written as lists, in array order: primaryKeys holds keys 4 to 14, secondaryKeys holds
   * keys 17, 16, 18 and 19.
   */
  private static String[] primaryKeys, secondaryKeys;
	/**
	 * Indices 0, 1 and 5 are appended as literal text, while indices 2, 3, 4, 6, 7, 8 and 9 are
	 * used as bundle keys.
	 */
	private static final String[] textParts;

  // The string constants are stored encoded and decoded once here.
  static {textParts = new String[] {
          decodeChars(toXorChars("")), decodeChars(toXorChars("")),
          decodeChars(toXorChars("")), decodeChars(toXorChars("")),
          decodeChars(toXorChars("")), decodeChars(toXorChars("")),
          decodeChars(toXorChars("")), decodeChars(toXorChars("")),
          decodeChars(toXorChars("")), decodeChars(toXorChars(""))
        };
          resourceKey1 = decodeChars(toXorChars(""));
          resourceKey2 = decodeChars(toXorChars(""));
          resourceKey3 = decodeChars(toXorChars(""));
          resourceKey4 = decodeChars(toXorChars(""));
          resourceKey5 = decodeChars(toXorChars(""));
          resourceKey6 = decodeChars(toXorChars(""));
          resourceKey7 = decodeChars(toXorChars(""));
          resourceKey8 = decodeChars(toXorChars(""));
          resourceKey9 = decodeChars(toXorChars(""));
          resourceKey10= decodeChars(toXorChars(""));
          resourceKey11= decodeChars(toXorChars(""));
          resourceKey12= decodeChars(toXorChars(""));
          resourceKey13= decodeChars(toXorChars(""));
          resourceKey14= decodeChars(toXorChars(""));
          resourceKey15= decodeChars(toXorChars(""));
          resourceKey16= decodeChars(toXorChars(""));
          resourceKey17= decodeChars(toXorChars(""));
          resourceKey18= decodeChars(toXorChars(""));
          resourceKey19= decodeChars(toXorChars(""));
          resourceKey20= decodeChars(toXorChars(""));
          resourceKey21= decodeChars(toXorChars(""));
          resourceKey22= decodeChars(toXorChars(""));
          resourceKey23= decodeChars(toXorChars(""));
          resourceKey24= decodeChars(toXorChars(""));
          resourceKey25= decodeChars(toXorChars(""));
          resourceKey26= decodeChars(toXorChars(""));
          resourceKey27= decodeChars(toXorChars(""));
          resourceKey28= decodeChars(toXorChars(""));
          resourceKey29= decodeChars(toXorChars(""));
          resourceKey30= decodeChars(toXorChars(""));
          resourceKey31= decodeChars(toXorChars(""));
          resourceKey32= decodeChars(toXorChars(""));
    // These arrays are built only after every resourceKey field is assigned; built earlier, they
    // would hold nulls.
    primaryKeys = new String[] {
          resourceKey4,resourceKey5,resourceKey6,resourceKey7,
          resourceKey8,resourceKey9,resourceKey10,resourceKey11,
          resourceKey12,resourceKey13,resourceKey14
        };

    secondaryKeys = new String[]{resourceKey17,resourceKey16,
                                 resourceKey18,resourceKey19
                                };}

/**
 * lengthsdiffer chooses between two clause keys after the opening part, and patterncount fills the
 * placeholder of key 1's pattern through MessageFormat.
 */
String buildMessage(final ResourceBundle rbundle, final boolean lengthsdiffer,
                     final int patterncount)
  {
		final StringBuilder sbmessage = new StringBuilder();
		// once stays true until a part has been written, so separators go only between parts and
		// never before the first.
		boolean once = true;
		sbmessage.append(rbundle.getString(textParts[4]));
	 if (contains(resourceKey1))
		 { sbmessage.append(MessageFormat.format
											           (rbundle.getString(resourceKey1),
											            patterncount));
		   once = false;
		 }

	if (contains(resourceKey2))
		{	if (!once)
			sbmessage.append(textParts[1]);
      once = false;
      sbmessage.append(rbundle.getString(resourceKey2));
		}

	if (contains(resourceKey3))
	 {
		 if (!once)
        sbmessage.append(rbundle.getString(textParts[6]));
      once = false;
      sbmessage.append(rbundle.getString(resourceKey3));
	}

  sbmessage.append(rbundle.getString(textParts[8]));

	 // opcount is 1 for key 4, plus 1 if any secondary key is present, so it ranges from 0 to 2.
	 int opcount = 0;
  	   if (contains(resourceKey4))
  	           opcount+=1;

    if (hasFlagSet())
	           opcount+=1;

	// copy is set when any primary key is present; key 4 is itself primary, so key 4 alone raises
	// both opcount and copy.
	boolean copy = false;
	for (final String pname: primaryKeys) {
	    if (contains(pname)) {
	           copy = true;
	           break;
		}
	}

	// nothing further to report
	if (opcount == 0 && !copy)
		return sbmessage.toString();

		if (!lengthsdiffer)
			sbmessage.append(rbundle.getString(textParts[9]));
		else
			sbmessage.append(rbundle.getString(textParts[7]));

		// Example: with key 4 and key 17 present, opcount is 2, so literal textParts[1] follows
		// the clause, key 4's text forms the primary list, and key 17's text forms the secondary
		// list.
		if (opcount == 2)
			sbmessage.append(textParts[1]);
		else sbmessage.append(rbundle.getString(textParts[6]));

		// true while no primary key part has been written
		boolean firstSection = true;
		if (copy) {
			firstSection = false;
			sbmessage.append(rbundle.getString(textParts[3]));
			boolean once1 = true;
			for (final String pname: primaryKeys) {
if (contains(pname)) {
          if (!once1)
              sbmessage.append(textParts[1]);
            once1 = false;
            sbmessage.append(rbundle.getString(pname));
			}
		}
		sbmessage.append("");
	}
      // The secondary section gets a leading bundle separator only when the primary list was
      // written before it.
      if (hasFlagSet()) {
        if (!firstSection) {
          sbmessage.append(rbundle.getString(textParts[6]));
        }
        sbmessage.append(rbundle.getString(textParts[2]));
        sbmessage.append(textParts[0]);
        // once is reset so that the secondary list also starts without a leading separator.
        once = true;
        for (final String pname: secondaryKeys) {
if (contains(pname)) {
          if (!once)
              sbmessage.append(textParts[1]);
            once = false;
            sbmessage.append(rbundle.getString(pname));
			}
		}
		sbmessage.append("");

	// Key 32's text, preceded by literal textParts[5] and followed by a space, appears only when
	// some secondary key is present.
	if (contains(resourceKey32))
	{ sbmessage.append(textParts[5])
		.append(rbundle.getString(resourceKey32))
		.append(' ');
	}
   }
	else if (contains(resourceKey15))
	{	if (!firstSection)
			sbmessage.append(rbundle.getString(textParts[6]));
		// Without any secondary key, key 15 still adds the heading text of textParts[2], but no
		// list follows it.
		sbmessage.append(rbundle.getString(textParts[2]));
	}

sbmessage.append(rbundle.getString(textParts[8]));

	// Key 31 is only reached past the early return, so its text is left out when no primary or
	// secondary key is present.
	if (contains(resourceKey31))
		sbmessage.append(rbundle.getString(resourceKey31));

		return sbmessage.toString();
	}


   /**
    * True when any of the four secondaryKeys entries is in the set.
    */
   private boolean hasFlagSet() {
        return contains(resourceKey16)
           || contains(resourceKey17)
           || contains(resourceKey18)
           || contains(resourceKey19);
  }


    // Strings of a single character get their first character flipped.
    private static char[] toXorChars(String s) {
	// Only arrays of exactly one character are changed here, by XOR with 0x4A; all others go to
	// decodeChars unchanged.
	char[] new_chars = s.toCharArray();
        if (new_chars.length != 1)
            return new_chars;
        new_chars[0] ^= 0x4A;
		return new_chars;}

    // Reverses the XOR encoding of a string constant.
    private static String decodeChars(char[] s) {
        // Works in place on the passed array, XORing each char with one of five values picked by
        // index mod 5, so indices 0 and 5 use the same value.
        char[] chars = s;
		int j = 0;
		while (j < chars.length) {
			char cc = chars[j];
switch (j % 5) {
                case 0: cc ^= 0x11;
                    break;
                case 1: cc ^= 0x72;
                    break;
                 case 2: cc ^= 0x4E;
                    break;
                case 3: cc ^= 0x22;
                    break;
                 default: cc ^= 0x4A;}

				chars[j] = cc;
				j++;
			}

			// Interning lets equal decoded strings share one instance.
			return new String(chars).intern();
	}
}
