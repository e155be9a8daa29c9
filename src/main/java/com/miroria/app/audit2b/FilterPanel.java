/*
 * Abstract transparent base panel for the audit filters that holds the from and to date fields and
 * the owning AuditFrame. Subclasses supply setKits and setTypes. When the panel is shown, it
 * registers its help ID on its parent and on the frame.
 */
package com.miroria.app.audit2b;

import com.miroria.api.controls.DateField;
import com.miroria.api.help.AHelp;

import javax.swing.JPanel;

abstract class FilterPanel extends JPanel {

	DateField fromDate = new DateField();
	DateField toDate = new DateField();
	private static final String helpId = decode("");

	protected AuditFrame frame;


	public FilterPanel(final AuditFrame frame) {
		super();
		this.frame = frame;
		setOpaque(false);
	}

	/**
	 * Decodes a stored text by a rotating XOR key.
	 */
	private static String decode(String s) {
		final int[] key = { 72, 44, 60, 56, 77 };
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		return new String(chars).intern();
	}

	abstract void setKits();

	abstract void setTypes();

	public void setVisible(boolean flag) {
		// While AuditFrame.glassBoxFlag is set, the call is ignored, so neither the help IDs nor
		// the visibility change.
		if (AuditFrame.glassBoxFlag) {
			return;
		}
		if (flag) {
			AHelp.setHelpId(this.getParent(), helpId);
			AHelp.setHelpId(frame, helpId);
		}
		super.setVisible(flag);
	}

}
