/*
 * Fetches audit data on a background worker. getData opens a JDBC statement of its own; for
 * database type 1 it also adds a cancel button to the progress window, then centers and shows that
 * window. It then hands the statement, data array, frame and window to an AuditDataLoader and
 * calls execute. getDbModeName picks one of two table entries from the global database mode. The
 * static initializer fills the strings table once, before any method reads it.
 */
package com.miroria.app.audit2b;

import com.miroria.api.controls.AButton;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.sql.Statement;

import javax.swing.JPanel;
import javax.swing.JWindow;

/*
 * Data loader for the audit viewer, run as a background task
 * while a progress window is shown
 */

class AuditDataLoader2 implements DataLoader {

	@Override
	public void getData(final JWindow dialog, DataArray dataArray, final AuditFrame frame) throws Exception {
		// The same statement object goes both to the cancel listener and to the worker, so
		// pressing the button cancels the very query the worker runs.
		final Statement st;
		// A separate statement for the query, so that the cancel button can cancel it.

		st = AGlobal.getConnection().createStatement();

		// For this database type the user gets a button to cancel the query.

		if (1 == AProperties.DBType()) {
			// The button's label and mnemonic both come from the resource key in strings[3], and
			// the panel is placed in the window under the layout constraint in strings[2].
			AButton cancelButton = new AButton(AuditFrame.resources.getString(strings[3]));
			cancelButton.setMnemonic(AuditFrame.resources.getMnemonic(strings[3]));
			cancelButton.addActionListener(new StatementCancelListener(this, st));
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(cancelButton);
			dialog.getContentPane().add(buttonPanel, strings[2]);

			// pack sizes the window with the new panel before it is centered. For example, a
			// 1920x1080 screen and a 400x100 window give location (760, 490). getData itself shows
			// the window only in this branch.
			dialog.pack();
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			dialog.setLocation((dim.width - dialog.getWidth()) / 2, (dim.height - dialog.getHeight()) / 2);
			dialog.setVisible(true);
			dialog.toFront();
		}

		(new AuditDataLoader(this, frame, st, dataArray, dialog)).execute();
	}

	/**
	 * Database mode 2 maps to strings[0], and every other mode maps to strings[1].
	 */
	final String getDbModeName() {
		String dbModeName;
		if (2 == AGlobal.getDbMode())
			dbModeName = strings[0];
		else
			dbModeName = strings[1];
		return dbModeName;
	}

	/**
	 * Holds four entries, indexes 0 to 3, set by the static block below. getDbModeName reads
	 * entries 0 and 1, and getData reads entries 2 and 3.
	 */
	private static final String[] strings;
	static {
		// Builds the table in passes of the outer loop. next starts at -1, so the first pass takes
		// the default branch and writes index 0. Cases 0 and 1 then write indexes 1 and 2, and
		// case 2 writes index 3, publishes the table into strings and leaves the loop.
		String[] table = new String[4];
		String[] target = table;
		int index = 0;
		String encoded = "";
		int next = -1;
		outer: while (true) {
			int current = next;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos = 0;
			int end = length;
			char[] buffer = chars;
			int state;
			// A one-character buffer starts in the XOR step. Any other length starts at the check
			// of whether every character has been handled.
			if (length == 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					char[] work = buffer;
					int at = pos;
					while (true) {
						char c = work[at];
						int key;
						// The key cycles with the character position modulo 5, so positions 0, 5
						// and 10 share a key.
						switch (pos % 5) {
							case 0:
								key = 16;
								break;
							case 1:
								key = 25;
								break;
							case 2:
								key = 21;
								break;
							case 3:
								key = 53;
								break;
							default:
								key = 116;
								break;
						}
						work[at] = (char) (c ^ key);
						pos++;
						// When the buffer is not empty this always breaks after one character.
						// Each visit to state 0 therefore transforms exactly one character and
						// then returns to the length check.
						if ((end = end) != 0) {
							break;
						}
						work = buffer;
						at = end;
					}
					state = 1;
					continue;
				}
				// Once pos reaches the buffer length every character has been transformed. The
				// buffer becomes an interned String, and the switch on current stores it and sets
				// up the next pass.
				if ((end = end) <= pos) {
					String decoded = new String(buffer).intern();
					int at = end;
					switch (current) {
						case 0:
							target[index] = decoded;
							target = table;
							index = 2;
							encoded = "";
							next = 1;
							continue outer;
						case 1:
							target[index] = decoded;
							target = table;
							index = 3;
							encoded = "";
							next = 2;
							continue outer;
						case 2:
							target[index] = decoded;
							strings = table;
							break outer;
						default:
							target[index] = decoded;
							target = table;
							index = 1;
							encoded = "";
							next = 0;
							continue outer;
					}
				}
				// Characters remain, so the next iteration transforms the one at pos.
				state = 0;
			}
		}
	}
}
