/*
 * Keeps the list's dateOfBirth in step with a date control, using the list's isValidDate rule, and
 * refreshes the list's controls after a change.
 */
package com.miroria.app.plist;

import com.miroria.api.controls.DateChangeListener;

import java.util.Date;

class DateOfBirthListener implements DateChangeListener {
	final AbstractPatientList patientList;

	DateOfBirthListener(AbstractPatientList list) {
		patientList = list;
	}

	public void DateChanged(Date date) {
		if (date != null) {
			if (!patientList.isValidDate(date)) {
				// An invalid date while no date is stored changes nothing, so the method returns
				// without refreshing the controls.
				if (patientList.dateOfBirth == null)
					return;

				patientList.dateOfBirth = null;
			} else if (patientList.dateOfBirth == null) {
				patientList.dateOfBirth = new java.sql.Date(date.getTime());
			} else {
				// An existing date object is updated in place rather than replaced with a new one.
				java.sql.Date sqldate= patientList.getUnderlyingDOBDate();
				sqldate.setTime(date.getTime());
			}
		}
		patientList.updateControls();
	}
}
