/*
 * Chooses the worklist implementation. getWorkList returns null unless a feature is licensed, then
 * reads a configured type (default 1); only type 1 yields a new SqlWorkList. isInDiaryAvailable
 * needs a configured level of at least 2 and a non-null worklist. With skipChecks true,
 * getWorkList uses the license result itself as the type and isInDiaryAvailable returns true.
 */
package com.miroria.api.dicom;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.MiroriaLicense;

/**
 * Worklist Factory class to get the actual configured worklist manager
 */
public class WLFactory {
	public static WorkList getWorkList() {
		boolean b_obfuscation = MiroriaLicense.isFeatureLicensed(strings[1]);
		int type_obfuscation = b_obfuscation ? 1 : 0;

		if (!QueryInfo.skipChecks) {
			if (!b_obfuscation)
				return null;
			type_obfuscation = AProperties.getInt(strings[0], 1);
		}
		if (type_obfuscation == 1) {
			return new SqlWorkList();
		}
		return null;
	}

	public static boolean isInDiaryAvailable() {
		boolean b_obfuscation = QueryInfo.skipChecks;
		int ldata = AProperties.getInt(strings[2], 1);
		if (!b_obfuscation)
			if (ldata < 2)
				return false;
		if (!b_obfuscation)
			if (getWorkList() == null) {
				return false;
			}
		// Both operands lead to true, so reaching this line always means available.
		return (b_obfuscation) || (true);
	}

	// static constants
	private static final String[] strings;

	static {
		// Decoded by a position-keyed XOR and then split into interned entries, the same way as in
		// the other classes.
		String aString = "F2\"|wb-(-6Kb{lLJe}hfwjNuazlbb8!AHdAR6EW!V-RA-BIL/";
		char[] chars = aString.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char uchar = chars[i];
			switch(i % 5) {
			case 0:
				chars[i] = (char) (uchar ^ '?');
				break;
			case 1:
				chars[i] = (char) (uchar ^ 'E');
				break;
			case 2:
				chars[i] = (char) (uchar ^ '|');
				break;
			case 3:
				chars[i] = (char) (uchar ^ 'p');
				break;
			case 4:
				chars[i] = (char) (uchar ^ '1');
				break;
			}
		}
		String arealString = new String(chars);
		String[] slist = arealString.split("(?<=\\G\\w+)b");
		String[] temp = new String[slist.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = slist[i].intern();
		}
		strings = temp;
	}

}
