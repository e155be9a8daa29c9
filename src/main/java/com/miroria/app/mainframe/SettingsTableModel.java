/*
 * Backs a license dialog table in which column 4 holds a module name and column 3 holds a case
 * name as display text. Only column 3 can be edited, and only for limited modules in the first
 * moduleCount rows, excluding the dialog's eval and special rows. save maps each displayed text
 * back to its resource key, stores that key under the module's remember property, and then writes
 * the properties out. MiroriaFrame.bypass lets any cell of a limited module be edited, and it
 * makes save and clearRows stop early.
 */
package com.miroria.app.mainframe;

import com.miroria.api.datascreen.CaseTypes;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.MiroriaLicense;

import java.util.Enumeration;

import javax.swing.table.DefaultTableModel;

/**
 * Table model holding the remembered case type of each module.
 */
class SettingsTableModel extends DefaultTableModel {
	/**
	 * Supplies moduleCount, evalRowIndex and specialRowIndex, which limit both editing and saving.
	 */
	final LicenseDialog2 dialog;

	SettingsTableModel(LicenseDialog2 dialog) {
	    super();

	    this.dialog = dialog;
    }

	public boolean isCellEditable(int row, int col) {
		// The module is looked up from column 4 for every cell asked about, so each row must hold
		// a module name there.
		boolean limited = MiroriaLicense.getModule((String) getValueAt(row, 4)).isLimited();
		if (!MiroriaFrame.bypass) {
			return limited && col == 3 && row < dialog.moduleCount && row != dialog.evalRowIndex
					&& row != dialog.specialRowIndex;
		}

		return limited;
	}

	public void save() {
		// Rows at moduleCount and beyond are never saved, which matches the rows that can be
		// edited.
		for (int row = 0; row < dialog.moduleCount; row++) {
			if (MiroriaFrame.bypass) {
				// Under bypass this returns before any property is set and before AProperties.save
				// runs.
				return;
			}
			if (row != dialog.evalRowIndex && row != dialog.specialRowIndex) {
				String caseName;

				caseName = (String) getValueAt(row, 3);
				// This is null when no accepted key has matching text, and that null is what is
				// stored.
				caseName = findResourceKey(caseName);
				AProperties.set(CaseTypes.getRememberProperty((String) getValueAt(row, 4)), caseName);
			}
		}

		// The properties are written once, after every row has been set.
		AProperties.save();
	}

	/*
	 * Returns the accepted resource key whose text equals the given value,
	 * or null if there is none.
	 */
	private String findResourceKey(String rn) {
		String key = null;

		// Scans every key in enumeration order, and the first accepted match wins.
		Enumeration<String> keys = MiroriaFrame.getResource().getKeys();

		while (keys.hasMoreElements()) {
			String candidate = keys.nextElement();
			boolean equal = MiroriaFrame.getResource().getString(candidate).equals(rn);
			// Only the three stored keys are accepted, and only when their text equals rn. Under
			// bypass the first key enumerated is taken, whatever its text.
			if (MiroriaFrame.bypass || equal && (candidate.equals(decodedStrings[1]) || candidate.equals(decodedStrings[0])
					|| candidate.equals(decodedStrings[2]))) {
				key = candidate;
			    break;
            }
		}

		return key;
	}

	/**
	 * Removes row 0 until none are left. Under bypass only one row is removed.
	 */
	void clearRows() {
	    while (getRowCount() > 0) {
            removeRow(0);
            if (MiroriaFrame.bypass) {
                break;
            }
	    }
	}

	/**
	 * Key values, used in turn by character position, when the static block builds the three
	 * accepted keys.
	 */
	private static final int charTable[] = new int[]{21, 100, 48, 105, 38, };
	private static final String[] decodedStrings = new String[3];
	private static final String[] encodedStrings = {
	    "",
	    "",
	    "",
	};

	/*
	 * Decodes the XOR-encoded string constants.
	 */
	static {
	    // Same three-state loop as the other string tables: each entry's characters are XORed with
	    // charTable[index % 5], then the result is interned into decodedStrings at the same index.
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
	        charValues[index] = (char) (charValues[index] ^ (char) (charTable[index % charTable.length]));
	        index++;
	    } while (decodedStringIndex < encodedStrings.length);
	}
}
