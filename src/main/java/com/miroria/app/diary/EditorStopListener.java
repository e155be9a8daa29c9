/*
 * Action listener that ends editing in a ButtonIconCellEditor by firing its editing-stopped event
 * whenever an action event arrives.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorStopListener implements ActionListener
{
    final ButtonIconCellEditor editor;

    EditorStopListener(ButtonIconCellEditor editor)
    {
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent ev)
    {
        this.editor.fireEditingStopped();
    }
}
