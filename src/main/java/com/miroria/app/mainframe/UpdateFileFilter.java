/*
 * Filters file names for the Updater. A name is accepted when it starts with the stored string at
 * index 1 and ends with the one at index 0, and the suffix check is skipped when
 * MiroriaFrame.bypass is set. Both strings are built once, in the static block, by XORing each
 * character of the stored entries with a five-value key.
 */
package com.miroria.app.mainframe;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts update files by their name prefix and suffix.
 */
class UpdateFileFilter implements FilenameFilter {
	final Updater updater;

	UpdateFileFilter(Updater updater) {
		super();

		this.updater = updater;
	}

	public boolean accept(File dir, String name) {
		// Only the name is tested and dir is ignored, so the same rule applies in every folder.
		// Both tests are case-sensitive.
		return (name.startsWith(decodedStrings[1]) && (MiroriaFrame.bypass || name.endsWith(decodedStrings[0])));
	}

	/**
	 * Key values, used in turn by character position when building the prefix and suffix.
	 */
	private static final int charTable[] = new int[]{45, 40, 95, 43, 106, };
	private static final String[] decodedStrings = new String[2];
	private static final String[] encodedStrings = {
	    "",
	    "",
	};

	/*
	 * Decodes the XOR-encoded string constants.
	 */
	static {
	    // PREPARE_DECODE copies an entry into a char array, DECODING XORs each character with
	    // charTable[index % 5], and DECODE_AND_MOVE interns the result and moves to the next
	    // entry. The loop runs until both entries are stored.
	    String diff = encodedStrings[0];
	    int decodedStringIndex = 0;
	    final int DECODE_AND_MOVE = 0, DECODING = 1, PREPARE_DECODE = 2;
	    String decodedStringStore = "";
	    char[] charValues = null;
	    int state = PREPARE_DECODE, index = 0;
	    do {
	        switch (state) {
	            case PREPARE_DECODE :
	                decodedStringStore = diff;
	                charValues = decodedStringStore.toCharArray();
	                index = 0;
	                state = DECODING;
	                //$FALL-THROUGH$
	            case DECODING :
	                state = (index <= charValues.length - 1) ? state : DECODE_AND_MOVE;
	                if (state == DECODING) {
	                    break;
	                }
	                continue;
	            default :    //DECODE_AND_MOVE
	                diff = new String(charValues).intern();
	                decodedStrings[decodedStringIndex++] = diff;
	                if (decodedStringIndex < encodedStrings.length) {
	                    diff = encodedStrings[decodedStringIndex];
	                    state = PREPARE_DECODE;
	                }
	                continue;
	        }
	        // Since the key repeats every five characters, the character at index 6 uses
	        // charTable[1].
	        charValues[index] = (char) (charValues[index] ^ (char) (charTable[index % charTable.length]));
	        index++;
	    } while (decodedStringIndex < encodedStrings.length);
	}
}
