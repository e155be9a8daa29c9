/*
 * Table whose preferred viewport keeps the superclass height but is three quarters of the screen
 * wide, e.g. 1920 * 3 / 4 = 1440 pixels.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.ATable;

import java.awt.Dimension;

@SuppressWarnings("serial")
class ScreenWidthTable extends ATable {
	final ApptPickerDialog dialog;

	ScreenWidthTable(ApptPickerDialog dialog) {
		this.dialog = dialog;
	}

	public Dimension getPreferredScrollableViewportSize() {
		Dimension preferred = super.getPreferredScrollableViewportSize();
		preferred.width = getToolkit().getScreenSize().width * 3 / 4;
		return preferred;
	}
}
