/*
 * Calls enableButtons on the panel's owner after every insertion, removal or attribute change in
 * the document, so button state is rechecked after each edit. The item given to the constructor is
 * stored but not read by these methods.
 */
package com.miroria.app.mainframe;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Listener to enable/disable buttons
 */
class DocumentButtonListener
        implements DocumentListener {
    final Object item;
    final EditorFormPanel panel;
    DocumentButtonListener(EditorFormPanel panel, Object item1) {
        this.panel = panel;
        this.item = item1;
    }

    public void insertUpdate(DocumentEvent de) {
        panel.owner.enableButtons();
    }

    public void removeUpdate(DocumentEvent de) {
        panel.owner.enableButtons();
    }

    public void changedUpdate(DocumentEvent de) {
        panel.owner.enableButtons();
    }
}
