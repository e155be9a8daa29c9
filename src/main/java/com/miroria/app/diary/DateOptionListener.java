/*
 * Keeps the filter dialog's date controls in step with its three radio buttons. Today and tomorrow
 * hide the range fields, store a fixed fromDate and clear toDate. Any other choice shows the range
 * fields.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

class DateOptionListener implements ActionListener {

	final DiaryFilterDialog filter;

	DateOptionListener(DiaryFilterDialog filter) {
		this.filter = filter;
	}

	public void actionPerformed(ActionEvent actionevent) {
		boolean wantsBreak = filter.todayRadio.isSelected();
		if (wantsBreak) {
			filter.startDateField.setVisible(false);
			filter.endDateField.setVisible(false);
			filter.dateLabel.setVisible(false);
			filter.fromDate = new Date();
			filter.toDate = null;
			return;
		}
		wantsBreak = filter.tomorrowRadio.isSelected();
		if (wantsBreak) {
			filter.startDateField.setVisible(false);
			filter.endDateField.setVisible(false);
			filter.dateLabel.setVisible(false);
			// Tomorrow is the current moment plus one day, so the time of day is kept: Monday
			// 14:05 becomes Tuesday 14:05.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, 1);
			filter.fromDate = calendar.getTime();
			filter.toDate = null;
		} else {
			filter.startDateField.setVisible(true);
			filter.endDateField.setVisible(true);
			filter.dateLabel.setVisible(true);
			// Seeds the start field with whatever fromDate holds, which is the today or tomorrow
			// value if one of those was picked before. The end field keeps its previous value.
			filter.startDateField.setDate(filter.fromDate);
		}
	}

}
