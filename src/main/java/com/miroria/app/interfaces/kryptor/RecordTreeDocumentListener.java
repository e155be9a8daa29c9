/*
 * Reports every document insertion, removal or attribute change to the request's onRecordChanged,
 * together with its fixed record tree. The request therefore reacts to text edits through the same
 * call that action events use.
 */
package com.miroria.app.interfaces.kryptor;

import com.miroria.api.data.RecordTree;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class RecordTreeDocumentListener implements DocumentListener {
    final RecordTree tree;

    final Request request;

    RecordTreeDocumentListener(Request request, RecordTree tree) {
        this.request = request;

        this.tree = tree;
    }

    public void changedUpdate(DocumentEvent documentEvent) {
        request.onRecordChanged(tree);
    }

    public void insertUpdate(DocumentEvent documentEvent) {
        request.onRecordChanged(tree);
    }

    public void removeUpdate(DocumentEvent documentEvent) {
        request.onRecordChanged(tree);
    }
}
