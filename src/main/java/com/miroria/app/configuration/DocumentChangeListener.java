/*
 * Enables the owning section's apply button on any insert, removal or attribute change of the
 * watched document, so the edit can be saved.
 */
package com.miroria.app.configuration;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener
	implements DocumentListener {
	final EditorSection editor;
	DocumentChangeListener(EditorSection section) {
		editor = section;
	}
	// Any kind of document change enables the apply button.
	public void insertUpdate(DocumentEvent de) {
		editor.applyButton.setEnabled(true);
	}

	public void removeUpdate(DocumentEvent de) {
		editor.applyButton.setEnabled(true);
	}

	public void changedUpdate(DocumentEvent de) {
		editor.applyButton.setEnabled(true);
	}
}
