/*
 * Resets the diary frame's calendar to the current moment in the default time zone and locale,
 * then makes the day view start from that day.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.GregorianCalendar;

class TodayActionListener implements ActionListener {

	final DiaryFrame frame;

	TodayActionListener(DiaryFrame frame) {
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		frame.calendar = GregorianCalendar.getInstance();
		frame.dayLayer.setStartDay(frame.calendar);
	}

}
