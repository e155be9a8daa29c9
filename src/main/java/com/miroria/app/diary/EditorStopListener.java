package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditorStopListener implements ActionListener
{
    final ButtonIconCellEditor this$0;

    EditorStopListener(ButtonIconCellEditor editor)
    {
        this.this$0 = editor;
    }

    public void actionPerformed(ActionEvent ev)
    {
        this.this$0.fireEditingStopped();
    }
}
