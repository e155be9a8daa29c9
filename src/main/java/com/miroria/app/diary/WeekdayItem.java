/*
 * A combo box entry that pairs a weekday number with a weekday name in the current locale. A
 * negative number stands for Monday to Friday and gets both names joined by a constant.
 */
package com.miroria.app.diary;

import com.miroria.api.utils.Lang;

import java.text.DateFormatSymbols;
import java.util.Calendar;

class WeekdayItem {
	int dayOfWeek;
	String label;
	final DiarySetup diarySetup;

	public WeekdayItem(DiarySetup diarySetup, int dayOfWeek) {
		this.diarySetup = diarySetup;
		this.dayOfWeek = dayOfWeek;
		DateFormatSymbols symbols = new DateFormatSymbols(Lang.getCurrentLocale());
			
		if(this.dayOfWeek < 0) {
			// monday to friday
			label = symbols.getWeekdays()[Calendar.MONDAY] +
			 strings +
			 symbols.getWeekdays()[Calendar.FRIDAY];
		}
		else {
			// The number indexes getWeekdays() by Calendar constants: Calendar.MONDAY = 2 gives
			// the Monday name, and values above 7 fall outside the array.
			label = symbols.getWeekdays()[dayOfWeek];
		}
	}
	
	public int getDayOfWeek() {
		return dayOfWeek;
	}
	
	public String getLabel() {
		return label;
	}
	
	/**
	 * @return Label string that will be shown in combo box.
	 */
	public String toString() {
		return label;
	}
	
	private static final String strings = "";
}
