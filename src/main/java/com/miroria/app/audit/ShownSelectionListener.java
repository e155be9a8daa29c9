/*
 * On each show, copies the result panel's chosen category and sort mode into its fields and then
 * calls its Recalc.
 */
package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownSelectionListener extends ComponentAdapter {
	final ResultPanel owner;

	ShownSelectionListener(ResultPanel panel) {
		owner = panel;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// If AuditFrame.loaded is set or nothing is selected, the filter falls back to the
		// resource string for key s.
		if (!AuditFrame.loaded && owner.categoryBox.getSelectedIndex() >= 0) {
			owner.filter = (String) owner.categoryBox.getSelectedItem();
		} else {
			owner.filter = AuditFrame.getResource().getString(s);
		}
		// filter and sortOrder are both assigned before Recalc runs.
		owner.sortOrder = owner.modeBox.getSelectedIndex();
		owner.Recalc();
	}

	private static final String s;
	// resource key, XOR-decoded with a five-value key
	static {
		String str = "";
		// Each pass rebuilds the chars from str, changes the char at position a and stores the
		// result back, so the changes build up over the passes.
		for (int a = 0, b = str.toCharArray().length; b > a; ++a) {
			char[] chars = str.toCharArray();
			final char c = chars[a];
			switch (a % 5) {
			case 0:
				chars[a] = (char) (c ^ 67);
				break;
			case 1:
				chars[a] = (char) (c ^ 105);
				break;
			case 2:
				chars[a] = (char) (c ^ 31);
				break;
			case 3:
				chars[a] = (char) (c ^ 24);
				break;
			default:
				chars[a] = (char) (c ^ 81);
			}
			b = chars.length / (a / chars.length + 1);
			str = new String(chars).intern();
		}
		s = str;
	}
}
