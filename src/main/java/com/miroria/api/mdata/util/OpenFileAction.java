/*
 * Button handler that opens a file chooser in the user directory with an extension filter built
 * from the class's string table. If the user approves a file, its absolute path is copied into the
 * frame's file field. Any other dialog result leaves the field unchanged.
 */
package com.miroria.api.mdata.util;

import com.miroria.api.controls.AFileChooser;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

class OpenFileAction implements ActionListener {

	@Override
	public void actionPerformed(final ActionEvent event) {
		final AFileChooser chooser = new AFileChooser(AGlobal.getUserDir());
		// Entry 0 goes to the filter's constructor, entries 2 and 3 are added as further
		// extensions, and entry 1 becomes the description.
		final ExtensionFileFilter mdFilter = new ExtensionFileFilter(strings[0]);
		mdFilter.addExtension(strings[2]);
		mdFilter.addExtension(strings[3]);
		mdFilter.setDescription(strings[1]);
		chooser.setFileFilter(mdFilter);
		// Cancel, closing the dialog or an error all return here, so the previous path stays in
		// the field.
		if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File file = chooser.getSelectedFile();
		frame.fileField.setText(file.getAbsolutePath());
	}

	OpenFileAction(USMachineReviewerFrame frame) {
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
						key = 123;
						break;
					case 1:
						key = 98;
						break;
					case 2:
						key = 85;
						break;
					case 3:
						key = 120;
						break;
					default:
						key = 11;
						break;
				}
				cs[i] = (char)(cs[i] ^ key);
				i++;
			}
			// Each decoded entry is interned, so equal texts share one instance.
			s[n] = new String(cs).intern();
		}
		strings = s;
	}

}
