/*
 * Sends every kind of text document change (insert, removal or attribute change) to the patient
 * list's single onDocumentChanged handler, passing the event along.
 */
package com.miroria.app.interfaces.protos;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener
{
	final PatientList patientList;
	DocumentChangeListener(PatientList patientList)
	{
		this.patientList = patientList;
	}
    public void changedUpdate(final DocumentEvent e) {
    	patientList.onDocumentChanged(e);
    }

    public void insertUpdate(final DocumentEvent e) {
    	patientList.onDocumentChanged(e);
    }

    public void removeUpdate(final DocumentEvent e) {
    	patientList.onDocumentChanged(e);
    }	    
}
