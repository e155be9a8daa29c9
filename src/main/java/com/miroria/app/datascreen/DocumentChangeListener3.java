package com.miroria.app.datascreen;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DocumentChangeListener3 implements DocumentListener
{
    final ButtonPanel panel;

    DocumentChangeListener3(ButtonPanel buttonpanel)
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
