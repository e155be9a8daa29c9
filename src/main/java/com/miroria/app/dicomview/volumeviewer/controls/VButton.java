/*
 * A JButton with slim margins, no top or bottom inset and 8 pixels left and right, for text or
 * icon.
 */
package com.miroria.app.dicomview.volumeviewer.controls;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

public class VButton extends JButton {

	public VButton(String text) {
		super(text);
		setMargin(new Insets(0, 8, 0, 8));
	}

	public VButton(Icon icon) {
		super(icon);
		setMargin(new Insets(0, 8, 0, 8));
	}
}
