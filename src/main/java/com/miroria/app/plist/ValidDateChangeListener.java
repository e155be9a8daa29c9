/*
 * Mirrors a date control into the list's birthDate, treats years before 1900 as no date, and then
 * refreshes the list's controls.
 */
package com.miroria.app.plist;

import com.miroria.api.controls.DateChangeListener;

import java.util.Calendar;
import java.util.Date;

class ValidDateChangeListener implements DateChangeListener {
	final PatientList patientList;
	
	ValidDateChangeListener(PatientList p) {
		patientList = p;
	}

	public void DateChanged(Date date) {
		Calendar cal = Calendar.getInstance();
		if (date != null) {
			cal.setTime(date);
			
			// For example, a date in 1899 clears birthDate. If birthDate is already null, the
			// method returns without refreshing the controls.
			if (cal.get(Calendar.YEAR) < 1900) {
				if (patientList.birthDate == null)
					return;

				patientList.birthDate = null;
			} else if (patientList.birthDate == null) {
				patientList.birthDate = new java.sql.Date(date.getTime());
			} else
				 patientList.birthDate.setTime(date.getTime());
		}
		patientList.updateControls();
	}
}
