/*
 * Recomputes the dialog's path labels whenever text is inserted or removed, or attributes change,
 * in any document it is attached to.
 */
package com.miroria.app.interfaces.kryptor;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class AnalyzerDialogDocumentListener implements DocumentListener {
    final Setup setup;

    final AnalyzerDialog dialog;

    AnalyzerDialogDocumentListener(AnalyzerDialog dialog, Setup setup) {
        this.dialog = dialog;

        this.setup = setup;
    }

    public void changedUpdate(DocumentEvent documentEvent) {
        dialog.updatePathLabels();
    }

    public void insertUpdate(DocumentEvent documentEvent) {
        dialog.updatePathLabels();
    }

    public void removeUpdate(DocumentEvent documentEvent) {
        dialog.updatePathLabels();
    }
}
