/*
 * Chooses where keyboard focus lands each time the patient list window is activated. The first
 * activation only sets the list's activated flag. Later activations read the property named by
 * lookupKeys[0] and compare its value, ignoring case, with the other two keys. The result decides
 * whether the field from getHosNo, the dateOfBirthField or the searchField gets focus.
 */
package com.miroria.app.plist;

import com.miroria.api.setup.AProperties;

import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JTextField;

/**
 * 
 * Listens for the main Plist window to be activated then correctly positions
 * the focus.
 */
class WindowActivationListener extends WindowAdapter {
	final PatientList patientList;

	WindowActivationListener(PatientList list) {
		patientList = list;
	}

	private static final String[] lookupKeys;
	// Decodes the XOR-encoded strings
	static {
		String[] encoded = { "", "", "" };
		String[] keys = new String[encoded.length];
		// Each string is handled on its own: character i is XORed with one of five key values
		// chosen by i % 5, and the result is interned.
		for (int n = 0; n < encoded.length; n++) {
			char[] ac = encoded[n].toCharArray();
			for (int i = 0; i < ac.length; i++) {
				int l;
				switch (i % 5) {
				case 0:
					l = 0x65;
					break;

				case 1:
					l = 0x53;
					break;

				case 2:
					l = 0x5c;
					break;

				case 3:
					l = 0x11;
					break;

				default:
					l = 0x17;
					break;
				}
				ac[i] = (char) (ac[i] ^ l);
			}
			keys[n] = new String(ac).intern();
		}
		lookupKeys = keys;
	}

	public void windowActivated(WindowEvent e) {
		boolean b;
		// The first activation only records the flag and leaves focus wherever it already is.
		if (!patientList.activated) {
			patientList.activated = true;
			return;
		}

		Container c = patientList.searchField.getParent();
		// When the search field has no parent, focus goes straight to the field from getHosNo, and
		// the property is not read.
		if (c != null) {

			String s = AProperties.get(lookupKeys[0]);
			// With no property value the search field gets focus; a value that matches neither key
			// also falls back to the search field.
			if (s == null) {
				patientList.searchField.requestFocus();
			} else {
				b = s.equalsIgnoreCase(lookupKeys[2]);

				if (b) {
				patientList.getHosNo().requestFocus();
			} else {
				b = s.equalsIgnoreCase(lookupKeys[1]);

				if (b) {
					
				patientList.dateOfBirthField.requestFocus();
			} else
				patientList.searchField.requestFocus();
				}
			}
		} else {
			JTextField h;
			h = patientList.getHosNo();
			h.requestFocus();
		}
		return;
	}
}
