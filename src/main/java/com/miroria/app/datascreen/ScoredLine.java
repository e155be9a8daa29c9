/*
 * A line of text parts with a score and a start position. It renders by joining its non-null parts
 * with a fixed separator, and it sorts by score and then by that rendered text.
 */
package com.miroria.app.datascreen;

import java.util.ArrayList;

class ScoredLine implements Comparable<ScoredLine> {
	final RecordTreeFrame frame;

	ArrayList<String> parts;
	int start;
	int score;
	
	private static final String separator;

	ScoredLine(RecordTreeFrame frame) {
		this.frame = frame;
		parts = new ArrayList<String>();
	}

	public String toString() {
		StringBuffer r = new StringBuffer();
		ScoredLine _this = this;

		for (String s : this.parts) {
			// Null parts are skipped and add no separator, so parts "a", null, "b" render as "a",
			// the separator, then "b".
			if (s == null) {
				continue;
			}

			if (r.length() > 0) {
				r.append(_this.separator);
			}

			r.append(s);
		}

		return r.toString();
	}

	/**
	 * Lower scores sort first, so sorting lines scored 5 and 3 puts the 3 first. For equal scores,
	 * the negated reverse comparison orders lines by rendered text in ascending order.
	 */
	public int compareTo(ScoredLine l) {
		if (l.score < score) {
			return 1;
		} else if (l.score > score) {
			return -1;
		} else if (l.score == score) {
			// equal scores are ordered by their text
			return -l.toString().compareTo(this.toString());
		} else {
			return 0;
		}
	}
	
	// decodes an obfuscated string literal
	private static final String decode(String o) {
		char r[] = o.toCharArray();
		// Each character is XORed with one of five fixed keys, chosen by its index modulo 5, and
		// the interned result is returned.
		for (int m = 0; m < r.length; m++) {
			int key;
			switch (m % 5) {
			case 0:
				key = 31;
				break;
			case 1:
				key = 111;
				break;
			case 2:
				key = 15;
				break;
			case 3:
				key = 71;
				break;
			default:
				key = 19;
				break;
			}
			r[m] ^= key;
		}
		return new String(r).intern();
	}
	
	static {
		separator = decode("");
	}
}
