/*
 * Advances the diary frame's shared calendar by one day and redraws the day layer from the new
 * start. Repeated presses accumulate on the same calendar.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

class ForwardDayListener implements ActionListener {

	final DiaryFrame frame;

	ForwardDayListener(DiaryFrame entry) {
		frame = entry;
	}

	public void actionPerformed(ActionEvent actionevent) {
		frame.calendar.add(Calendar.DATE, 1);
		frame.dayLayer.setStartDay(frame.calendar);
	}
}
