/*
 * A JToggleButton with slim margins: no top or bottom inset, 8 pixels left and right, for text or
 * icon.
 */
package com.miroria.app.dicomview.volumeviewer.controls;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JToggleButton;

public class VToggleButton extends JToggleButton {

	public VToggleButton(String text) {
		super(text);
		setMargin(new Insets(0, 8, 0, 8));

	}

	public VToggleButton(Icon icon) {
		super(icon);
		setMargin(new Insets(0, 8, 0, 8));
	}
}
