/*
 * Rechecks button state on each document change by calling enableButtons on the owner returned by
 * the panel's getOwner, which is looked up again at every event. The stored item is not read by
 * these methods.
 */
package com.miroria.app.mainframe;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listener to enable/disable buttons
 */
class OwnerDocumentListener
        implements DocumentListener {
    final ConfirmTextWizardPanel panel;
    final Object item;

    OwnerDocumentListener(ConfirmTextWizardPanel panel,
                          Object item) {
        this.panel = panel;
        this.item = item;
    }

    public void insertUpdate(DocumentEvent de) {
        panel.getOwner().enableButtons();
    }

    public void removeUpdate(DocumentEvent de) {
        panel.getOwner().enableButtons();
    }

    public void changedUpdate(DocumentEvent de) {
        panel.getOwner().enableButtons();
    }
}
