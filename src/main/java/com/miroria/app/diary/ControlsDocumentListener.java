package com.miroria.app.diary;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ControlsDocumentListener implements DocumentListener
{
    final AppointmentDialog this$0;

    ControlsDocumentListener(AppointmentDialog appointmentdialog)
    {
        this.this$0 = appointmentdialog;
    }

    public void changedUpdate(DocumentEvent ev)
    {
        this.this$0.updateControls();
    }

    public void insertUpdate(DocumentEvent ev)
    {
        this.this$0.updateControls();
    }

    public void removeUpdate(DocumentEvent ev)
    {
        this.this$0.updateControls();
    }
}
