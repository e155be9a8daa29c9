package com.miroria.app.audit;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener2 implements DocumentListener {
	final RiskGraphPanel owner;

	DocumentChangeListener2(RiskGraphPanel panel) {
		owner = panel;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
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
