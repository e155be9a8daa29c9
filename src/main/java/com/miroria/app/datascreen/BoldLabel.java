package com.miroria.app.datascreen;

import java.awt.Font;

import javax.swing.JLabel;

/** A column title of the flag dialog. */
class BoldLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	final FlagDialog dialog;

	BoldLabel(FlagDialog dialog, String text) {
		super(text);
		this.dialog = dialog;
		setFont(getFont().deriveFont(Font.BOLD));
	}
}
