/*
 * Re-runs the Request dialog's query after every change to the search field's document, so each
 * keystroke causes one full database query.
 */
package com.miroria.app.interfaces.labtable;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class SearchFieldListener implements DocumentListener {
    final Request request;

    SearchFieldListener(Request request) {
        this.request = request;
    }

    public void insertUpdate(DocumentEvent documentEvent) {
        request.reloadResults();
    }

    public void removeUpdate(DocumentEvent documentEvent) {
        request.reloadResults();
    }

    /**
     * Attribute changes also reload, so every document event refreshes the results the same way.
     */
    public void changedUpdate(DocumentEvent documentEvent) {
        request.reloadResults();
    }
}
