/*
 * Calls propagateText on the numeric field after every insertion, removal or attribute change in
 * its document, so each edit is passed on immediately.
 */
package com.miroria.api.biochemistry;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener implements DocumentListener {

    private final EditorNumericField field;
    private final Editor editor;


    DocumentChangeListener(EditorNumericField field, Editor editor) {
        this.field = field;
        this.editor = editor;
    }


    @Override
    public void insertUpdate(DocumentEvent e) { field.propagateText(); }


    @Override
    public void removeUpdate(DocumentEvent e) { field.propagateText(); }


    @Override
    public void changedUpdate(DocumentEvent e) { field.propagateText(); }
}
