/*
 * Forwards every button action event to its owning dialog's handleAction method; the event object
 * itself is not passed on.
 */
package com.miroria.app.dicomview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogButtonListener implements ActionListener
{
    final DCMViewDialog dialog;

    DialogButtonListener(DCMViewDialog dcmviewdialog)
    { dialog = dcmviewdialog; }

    public void actionPerformed(ActionEvent actionevent)
    { dialog.handleAction(); }
}
