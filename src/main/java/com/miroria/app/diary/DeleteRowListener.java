/*
 * Deletes the first selected row of a color table when its action fires. If the table model
 * refuses the deletion, it shows an error dialog.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class DeleteRowListener implements ActionListener {

	final ColorPickerPanel panel;
	/**
	 * Index 0 is the error dialog's title and index 1 is its message.
	 */
	private static final String[] STRINGS;

	// Message texts are kept XOR-encoded and decoded once when the class loads.
	static {
		String[] encoded = { "", "" };
		int[] key = { 9, 64, 117, 125, 95 };
		STRINGS = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int c = 0; c < chars.length; c++)
				chars[c] = (char) (chars[c] ^ key[c % 5]);
			STRINGS[n] = new String(chars).intern();
		}
	}

	DeleteRowListener(ColorPickerPanel panel) {
		this.panel = panel;
	}

	public void actionPerformed(ActionEvent actionevent) {
		boolean wantsBreak = panel.selectionModel.isSelectionEmpty();
		// With nothing selected there is nothing to delete, so the method returns without any
		// message.
		if (wantsBreak)
			return;
		// With a multi-row selection, only the lowest selected index is deleted; the other
		// selected rows stay.
		int i = panel.selectionModel.getMinSelectionIndex();
		if (!panel.colorTableModel.deleteRow(i))
			JOptionPane.showMessageDialog(null, STRINGS[1],
					STRINGS[0], JOptionPane.ERROR_MESSAGE);
	}

}
