/*
 * A modal path editor: on OK it copies the field's text into the static ZISInterface.baseDirectory
 * and, when the shared guard is zero, persists it and closes through the base class. The static
 * block builds the string table by XORing each character with a mask that cycles through five
 * values by position.
 */
package com.miroria.app.plist.interfaces.ZIS;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.setup.AProperties;

import java.awt.Window;

class PathSettingsDialog extends BasicDialog {
	final ATextField spath;
	final ZISInterface zisInterface;
	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] encoded = { "", "" };
		String[] decoded = new String[encoded.length];

		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			int pos = 0;

			while (pos < chars.length) {
				int mask;
				switch (pos % 5) {
					case 0: mask = 72; break;
					case 1: mask = 118; break;
					case 2: mask = 94; break;
					case 3: mask = 15; break;
					default: mask = 44; break; }

				chars[pos] = (char)(chars[pos] ^ mask);
				pos++;
			}

			decoded[n] = new String(chars).intern(); }

		strings = decoded;
	}

	PathSettingsDialog(ZISInterface zisInterface, Window owner, String label, ATextField spath) {
		super(owner, label);
		this.zisInterface = zisInterface;
		this.spath = spath; }

	@Override
	public void onOK() {
		// The base directory is assigned before the guard test, so it changes even when nothing is
		// saved and the dialog stays open.
		ZISInterface.baseDirectory = spath.getText();

		if (0 == ZISParserManager.ZISSegment.guard) {
			// A value equal to table entry 1, ignoring case, is kept only in memory and not
			// written as a machine property.
			if (!ZISInterface.baseDirectory.equalsIgnoreCase(strings[1])) {
				AProperties.setMachineProperty(strings[0], ZISInterface.baseDirectory);
				AProperties.save(); }

			super.onOK(); } }
}
