/*
 * Keeps the patient list's date filter in step with a date picker and asks the list to refresh
 * after each change. Outside test mode, a cleared date or a year out of range empties dateFrom. A
 * valid date is stored in dateFrom, reusing the existing object when there is one.
 */
package com.miroria.app.interfaces.protos;

import com.miroria.api.controls.DateChangeListener;

import java.util.Calendar;
import java.util.Date;

class DateChangeHandler implements DateChangeListener {
	final PatientList patientList;
	DateChangeHandler(PatientList patientList)
	{
		this.patientList = patientList;
	}
	public void DateChanged(final Date date) {
		final boolean testing = PatientList.testMode;
		final Calendar cal = Calendar.getInstance();
		final int currentYear = cal.get(Calendar.YEAR);
		int dobYear = 0;
		if (!testing) {
			if (date != null) // cleared?
			{
				cal.setTime(date);
				dobYear = cal.get(Calendar.YEAR);
			}
		} else {
			dobYear = cal.get(Calendar.YEAR);
		}
		// Outside test mode the allowed range is 1900 up to the year before the current one. A
		// null date leaves dobYear at 0 and fails, and so does a birth year equal to the current
		// year.
		if (!testing ? (dobYear < 1900 || dobYear >= currentYear) : dobYear >= 1900) { // year out of range
			if (!testing) {
				// The filter is already empty, so nothing changed and no refresh is triggered.
				if (patientList.dateFrom == null) {
					return;
				}
			}
			patientList.dateFrom = null;
			if (!testing) {
				patientList.onDocumentChanged(null);
				return;
			}
		}

		if (!testing) {
			if (patientList.dateFrom == null) { // only a new date
				patientList.dateFrom = new java.sql.Date(date.getTime());
			} else {
				// Reuses the existing java.sql.Date, so any holder of that reference sees the new
				// time.
				patientList.dateFrom.setTime(date.getTime());
			}
		} else {
			patientList.dateFrom.setTime(date.getTime());
		}

		patientList.onDocumentChanged(null);
	}
}
