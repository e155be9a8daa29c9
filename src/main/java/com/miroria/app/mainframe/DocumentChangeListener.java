package com.miroria.app.mainframe;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class implements a document listener. Document listeners detect
 * modifications in the text of a text component. This class updates the
 * wizard buttons when text changes.
 */
class DocumentChangeListener implements DocumentListener {
    DocumentChangeListener(MergePatientSelectPanel panel,
                           MergePatientWizard wizard) {
        this.panel = panel;
        this.wizard = wizard;
    }

    public void insertUpdate(DocumentEvent event) {
        this.panel.wizard.enableButtons();
    }

    public void removeUpdate(DocumentEvent event) {
        this.panel.wizard.enableButtons();
    }

    public void changedUpdate(DocumentEvent event) {
        this.panel.wizard.enableButtons();
    }

    final MergePatientSelectPanel panel;
    final MergePatientWizard wizard;
}
