package com.miroria.api.utils;

import java.util.ArrayList;

public class DelimitedString {

	public DelimitedString() {
		this(',', '\'');
	}

	public DelimitedString(char separator, char quote) {
		this.separator = separator;
		this.quote = quote;
	}

	// populates the string with the delimited fields to be retrieved
	// with get()
	// returns the number of fields found
	public int setString(String delimitedString) {
		values = new ArrayList<String>();
		if (delimitedString == null || delimitedString.length() == 0) {
			return 0;
		}
		delimitedString = delimitedString.trim();
		while (delimitedString.endsWith(",")) // irregular but crop
		{ // trailing comma
			delimitedString = delimitedString.substring(0,
					delimitedString.length() - 1);
		}
		boolean inQuote = false;
		int start = 0;
		for (int i = 0; i < delimitedString.length(); i++) {
			char c = delimitedString.charAt(i);
			if (c == quote) {
				if (inQuote) {
					inQuote = false;
				} else {
					inQuote = true;
				}
			}
			if (c == separator && !inQuote
					|| i == delimitedString.length() - 1) {
				// found separater
				String value;
				if (i == delimitedString.length() - 1) {
					// last delimited value
					value = delimitedString.substring(start).trim();
				} else {
					value = delimitedString.substring(start, i).trim();
				}
				int l = value.length();
				if (l > 0) {
					if (value.charAt(0) == quote) {
						value = value.substring(1);
					}
					if (value.charAt(value.length() - 1) == quote) {
						value = value.substring(0, value.length() - 1);
					}
					if (value.length() == 0) {
						values.add(null);
					} else {
						values.add(value.replaceAll(quoteEscape, "'"));
					}
				} else {
					values.add(null);
				}
				start = i + 1;
			}
		}
		return values.size();
	}

	// returns the 0 based nth datafield, returns null if beyond the
	// number of fields in the data string
	public String get(int index) {
		if (index < 0) {
			return null;
		}
		if (index < values.size()) {
			return values.get(index);
		} else {
			return null;
		}
	}

	private char separator;
	private char quote;
	private ArrayList<String> values;

	private static final String quoteEscape;

	// decodes the string constant
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
			case 0:
				key = 37;
				break;
			case 1:
				key = 114;
				break;
			case 2:
				key = 54;
				break;
			case 3:
				key = 43;
				break;
			default:
				key = 100;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		quoteEscape = new String(chars).intern();
	}

}
