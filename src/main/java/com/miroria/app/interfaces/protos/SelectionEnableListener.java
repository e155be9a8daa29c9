/*
 * Keeps the search button's enabled state in step with the result table. Outside test mode it is
 * enabled only while the table has rows and one of them is selected.
 */
package com.miroria.app.interfaces.protos;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionEnableListener implements ListSelectionListener {
	final PatientList patientList;
	SelectionEnableListener(PatientList patientList)
	{
		this.patientList = patientList;
	}
	public void valueChanged(ListSelectionEvent e) {
		/*
		 * Enable the button only while a row is selected.
		 */
		if (!PatientList.testMode) {
			if (patientList.resultTable.getRowCount() > 0 && (!PatientList.testMode ? patientList.resultTable.getSelectedRow() >= 0 : true)) {
				patientList.searchButton.setEnabled(true);
				if (!PatientList.testMode) {
					return;
				}
			}
		}
		// Reached in test mode, or when the table is empty or has no selected row; each case
		// disables the button.
		patientList.searchButton.setEnabled(false);
	}
}
