/*
 * Routes every change to a watched text document, whether an attribute change, an insertion or a
 * removal, to the result panel's onThresholdChanged handler, treating all three alike.
 */
package com.miroria.app.audit;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener {
    final ResultPanel panel;

    DocumentChangeListener(ResultPanel panel) {
        this.panel = panel;
    }

    public void changedUpdate(DocumentEvent e) {
        panel.onThresholdChanged();
    }

    public void insertUpdate(DocumentEvent e) {
        panel.onThresholdChanged();
    }

    public void removeUpdate(DocumentEvent e) {
        panel.onThresholdChanged();
    }
}
