/*
 * Sends every kind of change to a watched document, whether an attribute change, an insertion or a
 * removal, to the patient list's documentChanged, so one method reacts to all edits.
 */
package com.miroria.app.plist;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class SearchDocumentListener implements DocumentListener {
	final PatientList patientList;
	
	SearchDocumentListener(PatientList l) {
		patientList = l;
	}

	public void changedUpdate(DocumentEvent e) {
		patientList.documentChanged(e);
	}

	public void insertUpdate(DocumentEvent e) {
		patientList.documentChanged(e);
	}

	public void removeUpdate(DocumentEvent e) {
		patientList.documentChanged(e);
	}
}
