/*
 * Label showing a short weekday name from the current locale's DateFormatSymbols, drawn in blue.
 */
package com.miroria.app.diary.daychooser;

import com.miroria.api.utils.Lang;

import java.awt.Color;
import java.text.DateFormatSymbols;

import javax.swing.JLabel;

class WeekdayLabel extends JLabel {

	public WeekdayLabel(int day) {
		super();
		boolean browser = MonthPanel.browserMode;
		String dayNames[] = new DateFormatSymbols(Lang.getCurrentLocale()).getShortWeekdays();
		// The name array is indexed from 1 for Sunday, so day 0 shows index 2 and day 6 or more
		// shows index 1; browser mode always uses index 1.
		if (!browser)
			if (day >= 6) {
				setText(dayNames[1]);
				setForeground(Color.blue);
			} else
				setText(dayNames[day + 2]);
		if (browser)
			setText(dayNames[1]);
		setForeground(Color.blue);
	}
}
