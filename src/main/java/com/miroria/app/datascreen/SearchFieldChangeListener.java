/*
 * Passes every change of the watched document, whether insert, removal or attribute change, to the
 * button panel's documentChanged, so the panel reacts to each edit of the search field.
 */
package com.miroria.app.datascreen;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class SearchFieldChangeListener implements DocumentListener
{
    final ButtonPanel panel;

    SearchFieldChangeListener(ButtonPanel buttonpanel)
    {
        panel = buttonpanel;
    }

    @Override
    public void changedUpdate(DocumentEvent documentevent)
    {
        panel.documentChanged();
    }

    @Override
    public void insertUpdate(DocumentEvent documentevent)
    {
        panel.documentChanged();
    }

    @Override
    public void removeUpdate(DocumentEvent documentevent)
    {
        panel.documentChanged();
    }
}
