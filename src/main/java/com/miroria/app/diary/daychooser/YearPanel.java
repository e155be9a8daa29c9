/*
 * Pairs a year text field with a small vertical scroll bar used as a spinner. The field starts at
 * the data layer's start-day year, and listeners on the field, scroll bar and data layer handle
 * edits, steps and day choices.
 */
package com.miroria.app.diary.daychooser;

import java.awt.Dimension;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

class YearPanel extends JPanel {
	YearField yearField;
	DayChooserDataLayer dataLayer;

	public YearPanel(DayChooserDataLayer model) {
		dataLayer = model;
		yearField = new YearField();
		yearField.setText(String.valueOf(dataLayer.getStartDay().get(
				Calendar.YEAR)));
		YearFieldListener yearFieldListener = new YearFieldListener(this);
		yearField.addActionListener(yearFieldListener);
		yearField.addFocusListener(yearFieldListener);
		yearField.addKeyListener(new YearPanelKeyListener(this));
		// Starts at 100 in the 0 to 200 range with extent 1, so the bar can step both down and up
		// from the centre.
		JScrollBar s = new JScrollBar(JScrollBar.VERTICAL, 100, 1, 0, 200);
		s.setPreferredSize(new Dimension(20, 26));
		s.addAdjustmentListener(new YearSpinnerListener(this));
		Box b = Box.createHorizontalBox();
		b.add(yearField);
		b.add(s);
		add(b);
		dataLayer.addDayChooseListener(new YearPanelDayChooseListener(this));
	}
}
