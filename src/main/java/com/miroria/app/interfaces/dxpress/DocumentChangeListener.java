package com.miroria.app.interfaces.dxpress;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This implements the "how to respond to changes in the search term" policy.
 */
class DocumentChangeListener implements DocumentListener {
    final Request owner;

    DocumentChangeListener(Request owner) {
        this.owner = owner;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        owner.refreshResults();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        owner.refreshResults();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        owner.refreshResults();
    }
}
