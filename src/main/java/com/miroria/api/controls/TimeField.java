package com.miroria.api.controls;

import com.miroria.api.utils.ATime;

import java.sql.Time;

import javax.swing.text.MaskFormatter;

/**
 * A text field that formats itself to allow the user to view and edit time values.
 */
public class TimeField extends AFormattedTextField {
	private static final long serialVersionUID = -3276094043520479692L;
	private static final String mask;

	// Decodes the input mask with a repeating five-value XOR key.
	static {
		char[] chars = "".toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 58;
					break;
				case 1:
					key = 70;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 22;
					break;
				default:
					key = 29;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		mask = new String(chars).intern();
	}

	/**
	 * Creates a new TimeField using the time input mask.
	 */
	public TimeField() throws Exception {
		super(new MaskFormatter(mask));
		setInputVerifier(new TimeFieldVerifier(this));
	}
	
	/**
	 * Sets the time shown in this field, or clears the field when the time is null.
	 */
	public void setTime(ATime date) {
		if (! BasicFreeDialog.bypassFlag) {
			if (date == null) { setText(""); return; }
		}
		date.setLong(false);
		setText(date.toString());
	}
	
	/**
	 * Returns the time object denoted by this field's current input.
	 * 
	 * @return  a new instance of ATime representing the value of this field, or null if none is available.
	 */
	public ATime getTime() {
		String s = getText().trim();
		
		if (! BasicFreeDialog.bypassFlag) {
			if (s.length() == 0) { return(null); }
		}
		try {
			return ATime.valueOf(s);
		} catch (IllegalArgumentException iae) {
			// unparsable input yields null
		}
		return null;
	}
	
	/**
	 * Returns the SQL Time denoted by this field's current input.
	 * 
	 * @return a new instance of SQL Time representing the value of this field, or null if none is available.
	 */
	public Time getSQLTime() {
		String s = getText().trim();
		if (! BasicFreeDialog.bypassFlag) {
			if (s.length() == 0) { return(null); }
		}
		try {
			return ATime.valueOf(s).getTime();
		} catch (IllegalArgumentException iae) {
			// unparsable input yields null
		}
		return null;
	}
}
