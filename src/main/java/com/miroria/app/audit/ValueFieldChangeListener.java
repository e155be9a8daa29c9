/*
 * Reapplies the risk graph panel's limit on every change to the value field's document, whether
 * text is inserted, removed or changed.
 */
package com.miroria.app.audit;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ValueFieldChangeListener implements DocumentListener {
	final RiskGraphPanel owner;

	ValueFieldChangeListener(RiskGraphPanel panel) {
		owner = panel;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		// Each typed or deleted character triggers applyLimit, so the limit follows the field as
		// the user edits it.
		owner.applyLimit();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		owner.applyLimit();
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		owner.applyLimit();
	}
}
