/*
 * Accepts the selected patient when the result table is double-clicked; other components, and
 * single or triple clicks, are ignored.
 */
package com.miroria.app.interfaces.protos;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickHandler extends MouseAdapter {
	final PatientList patientList;
	DoubleClickHandler(PatientList patientList)
	{
		this.patientList = patientList;
	}
	public void mouseClicked(MouseEvent e) {
		if (e.getSource() == patientList.resultTable) {
			final int clickCount = e.getClickCount();
			if (clickCount == 2) {
				patientList.acceptSelection();
			}
		}
	}
}
