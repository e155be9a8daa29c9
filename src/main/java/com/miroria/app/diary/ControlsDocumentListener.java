/*
 * Document listener that calls the dialog's updateControls() on every insert, removal or attribute
 * change, so the dialog's controls follow each edit of the watched document.
 */
package com.miroria.app.diary;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ControlsDocumentListener implements DocumentListener
{
    final AppointmentDialog dialog;

    ControlsDocumentListener(AppointmentDialog appointmentdialog)
    {
        this.dialog = appointmentdialog;
    }

    public void changedUpdate(DocumentEvent ev)
    {
        this.dialog.updateControls();
    }

    public void insertUpdate(DocumentEvent ev)
    {
        this.dialog.updateControls();
    }

    public void removeUpdate(DocumentEvent ev)
    {
        this.dialog.updateControls();
    }
}
