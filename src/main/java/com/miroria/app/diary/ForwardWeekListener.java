/*
 * Advances the diary frame's shared calendar by seven days and redraws the day layer from the new
 * start. Repeated presses accumulate on the same calendar.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

class ForwardWeekListener implements ActionListener {

	final DiaryFrame frame;

	ForwardWeekListener(DiaryFrame entry) {
		frame = entry;
	}

	public void actionPerformed(ActionEvent actionevent) {
		frame.calendar.add(Calendar.DATE, 7);
		frame.dayLayer.setStartDay(frame.calendar);
	}
}
