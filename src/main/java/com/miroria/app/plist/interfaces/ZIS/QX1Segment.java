/*
 * Parses a QX1 segment: a table pattern with two groups is matched against the whole line, the
 * groups are joined and split into fields, and each field is stored under a result name. Most
 * results are not required; the method id is stored as COMPLETE. With the shared guard at zero,
 * the first group is dropped, field 1 is mapped to a code, and the method value is taken from
 * field 2. Errors are kept in lastError and cleared once read.
 */
package com.miroria.app.plist.interfaces.ZIS;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QX1Segment extends ZISParserManager.ZISSegment {
	String lastError = "";
	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];

		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int pos = 0;

			while (pos < chars.length) {
				int mask;
				switch (pos % 5) {
					case 0: mask = 78; break;
					case 1: mask = 122; break;
					case 2: mask = 52; break;
					case 3: mask = 68; break;
					default: mask = 42; break; }

				chars[pos] = (char)(chars[pos] ^ mask);
				pos++;
			}

			decoded[n] = new String(chars).intern(); }

		strings = decoded;
	}

	private void setLastError(String lastError) { this.lastError = lastError; }

	@Override
	public String getLastError() {
		String tmp = lastError;
		lastError = "";
		return tmp; }

	@Override
	public boolean parseSegment(String segmentData) {
		int guard = ZISParserManager.ZISSegment.guard;
		Matcher match = Pattern.compile(strings[12]).matcher(segmentData);

		try {
			if (match.matches()) {
				String ftpc = "";
				String seg = match.group(1);

				if (guard == 0) {
					if (seg.equalsIgnoreCase(strings[7])) {
						ftpc = ""; }

					// With the guard at zero, ftpc is empty on both paths, so only group 2 is
					// split.
					seg = ftpc; }

				seg = seg + match.group(2);
				ArrayList fieldList = splitFields(seg);
				String extcode = (String)fieldAt(fieldList, 0);
				putResult(strings[6], extcode, ZISParserManager.ZISSegment.RequiredFulfillment.NOREQ);
				String metpmtcode = (String)fieldAt(fieldList, 1);
				String extpmtmeth = metpmtcode;

				if (guard == 0) {
					String mtpc = metpmtcode;

					// An empty code maps to entry 4; any other non-null value becomes null before
					// it is stored.
					if (mtpc != null) {
						if (mtpc.equalsIgnoreCase("")) { mtpc = strings[4]; }
						else if (mtpc.equalsIgnoreCase("")) { mtpc = strings[5]; }
						else { mtpc = null; } }

					putResult(strings[0], mtpc, ZISParserManager.ZISSegment.RequiredFulfillment.NOREQ);
					extpmtmeth = (String)fieldAt(fieldList, 2); }

				putResult(strings[3], extpmtmeth, ZISParserManager.ZISSegment.RequiredFulfillment.NOREQ);
				String extpmtmethid = (String)fieldAt(fieldList, 3);

				// With the guard at zero, a null or empty id falls back to the method value. For
				// example, fields "", "", "X", "" store "X" as the id.
				if (guard == 0) {
					if (extpmtmethid != null) {
						if (extpmtmethid.length() == 0) {
							extpmtmethid = extpmtmeth; } }

					else {
						extpmtmethid = extpmtmeth; } }

				putResult(strings[10], extpmtmethid, ZISParserManager.ZISSegment.RequiredFulfillment.COMPLETE);
				// Fields 4 and 5 are stored together as a two-element array; field 6 is never
				// read.
				putResult(strings[9], new String[] {(String)fieldAt(fieldList, 4), (String)fieldAt(fieldList, 5)}, ZISParserManager.ZISSegment.RequiredFulfillment.NOREQ);
				putResult(strings[8], (String)fieldAt(fieldList, 7), ZISParserManager.ZISSegment.RequiredFulfillment.NOREQ);
				putResult(strings[13], (String)fieldAt(fieldList, 8), ZISParserManager.ZISSegment.RequiredFulfillment.NOREQ);
				putResult(strings[11], (String)fieldAt(fieldList, 9), ZISParserManager.ZISSegment.RequiredFulfillment.NOREQ);
				putResult(strings[2], (String)fieldAt(fieldList, 10), ZISParserManager.ZISSegment.RequiredFulfillment.NOREQ);
				setAsSet(); } }

		catch (Exception ex) {
			// A failure records the prefixed message and leaves this call without setAsSet.
			setLastError(strings[1] + ex.getMessage());
			ex.printStackTrace(); }

		return isSet();
	}

	@Override
	public boolean matchesType(String segmentData) {
		int guard = ZISParserManager.ZISSegment.guard;
		boolean matches = true;

		if (guard == 0) {
			if (segmentData.charAt(0) != 'Q') {
				matches = false;
				return matches; }

			if (segmentData.charAt(1) != '1' && segmentData.charAt(1) != '0') {
				matches = false;
				return matches; }

			if (segmentData.charAt(2) != '1') {
				matches = false;
				return matches; }

			if (segmentData.charAt(3) == '~') {
				return matches; } }
		else if (segmentData.charAt(0) == 'Q') {
			return matches; }

		matches = false;
		return matches;
	}

	@Override
	public boolean manditory() { return true; }
}
