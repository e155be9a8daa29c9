package com.miroria.app.plist;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * MouseListener to implement doubleClick to open a selected patient
 * 
 */
class DoubleClickListener extends MouseAdapter {
	final PatientList patientList;

	DoubleClickListener(PatientList list) {
		patientList = list;
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == patientList.table) {
			if (e.getClickCount() == 2) {
				patientList.openSelected();
			}
		}
	}
}
