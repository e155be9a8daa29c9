package com.miroria.app.plist;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * 
 * Provides feedback when a changed event in the table selection occurs, allowing the first button to be
 * disabled when no item is selected and enabled again after a selection is made.
 */
class SelectionButtonUpdater implements ListSelectionListener {
	final PatientList patientList;
	
	SelectionButtonUpdater(PatientList l) {
		this.patientList = l;
	}

	public void valueChanged(ListSelectionEvent e) {
		if (patientList.table.getRowCount() > 0
				&& patientList.table.getSelectedRow() >= 0) {
			patientList.firstButton.setEnabled(true);
		}else {
			patientList.firstButton.setEnabled(false);
		}
	}
}
