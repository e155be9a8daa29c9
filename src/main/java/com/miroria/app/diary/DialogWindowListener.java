/*
 * Chooses which field of the appointment dialog gets keyboard focus when the window opens, based
 * on a setting read through AProperties. On close it hides and disposes the dialog.
 */
package com.miroria.app.diary;

import com.miroria.api.setup.AProperties;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter {
	final AppointmentDialog owner;
	private static final String[] strings;

	static {
		// XOR-decode the string table
		String[] encoded = { "", "", "" };
		String[] values = new String[encoded.length];
		for (int idx = 0; idx < encoded.length; idx++) {
			char[] chars = encoded[idx].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 37;
					break;
				case 1:
					key = 117;
					break;
				case 2:
					key = 12;
					break;
				case 3:
					key = 97;
					break;
				default:
					key = 81;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			values[idx] = new String(chars).intern();
		}
		strings = values;
	}

	DialogWindowListener(AppointmentDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void windowOpened(WindowEvent e) {
		int oldState = DiaryFrame.state;
		// The setting named by strings[2] defaults to strings[1] when unset, and both comparisons
		// ignore case.
		String defaultField = AProperties.get(strings[2], strings[1]);

		boolean isHosNo = defaultField.equalsIgnoreCase(strings[0]);

		// When state is 0, a match with strings[0] focuses the field from getHosNo and returns
		// immediately.
		if (oldState == 0) {
			if (isHosNo) {
				this.owner.getHosNo().requestFocus();
				if (oldState == 0)
					return;
			}
			// Reached only when the setting did not match strings[0]; the flag is reused to mean
			// "matches strings[1]", which focuses preferredFocusField.
			isHosNo = defaultField.equalsIgnoreCase(strings[1]);
		}

		if (isHosNo) {
			this.owner.preferredFocusField.requestFocus();

			if (oldState == 0)
				return;
		}

		// When state is 0, this runs only if the setting matched neither string.
		this.owner.fallbackFocusField.requestFocus();
	}

	@Override
	public void windowClosing(WindowEvent e) {
		this.owner.setVisible(false);
		this.owner.dispose();
	}

}
