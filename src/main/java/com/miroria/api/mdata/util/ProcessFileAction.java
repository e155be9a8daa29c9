/*
 * Button handler that runs the configured machine's parser over the file named in the frame's file
 * field and puts the returned text in the output area. It reads a machine property, resolves it to
 * a Measurement through USMachine.resolveClass, and calls processFile. A missing file, a null or
 * empty property, and a thrown exception each write a message from the string table to the output
 * area instead.
 */
package com.miroria.api.mdata.util;

import com.miroria.api.mdata.Measurement;
import com.miroria.api.setup.AProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

class ProcessFileAction implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent event) {
		boolean debug = AbstractMeasurement.debugMode;
		File dataFile = new File(frame.fileField.getText());
		// While AbstractMeasurement.debugMode is set, the handler returns before checking the
		// file.
		if (debug) {
			return;
		}
		if (!(dataFile.exists())) {
			frame.outputArea.setText(strings[2]);
		} else {
			String nm = AProperties.getMachineProperty(strings[0]);
			if ((!(debug)) && ((nm == null) || (debug))) {
				frame.outputArea.setText(strings[1]);
				return;
			}
			if (!(debug)) {
				if (nm.length() <= 0) {
					frame.outputArea.setText(strings[1]);
					return;
				}
				try {
					// A null resolution returns without touching the output area, so the earlier
					// text stays visible.
					Measurement m = USMachine.resolveClass(nm);
					if ((!(debug)) && (m == null)) {
						return;
					}
					frame.outputArea.setText(m.processFile(dataFile));
				} catch (Exception ex) {
					// The exception's message is appended to entry 3; a null message appears as
					// the text null.
					frame.outputArea.setText(strings[3]+ex.getMessage());
					if (!(debug)) {
						return;
					}
					frame.outputArea.setText(strings[1]);
				}
			}
		}
	}

	ProcessFileAction(USMachineReviewerFrame frame) {
		super();
		this.frame=frame;
	}

	final USMachineReviewerFrame frame;
	private static final String[] strings;

	// Decodes the string table by XOR-ing each character with a repeating five-value key
	static {
		String[] encoded = {"", "", "", ""};
		String[] s = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] cs = encoded[n].toCharArray();
			int i = 0;
			while (i < cs.length) {
				int key;
				switch (i % 5) {
					case 0:
						key = 114;
						break;
					case 1:
						key = 17;
						break;
					case 2:
						key = 12;
						break;
					case 3:
						key = 34;
						break;
					default:
						key = 109;
						break;
				}
				cs[i] = (char)(cs[i] ^ key);
				i++;
			}
			s[n] = new String(cs).intern();
		}
		strings = s;
	}

}
