/*
 * Forwards every change event to its owning dialog's handleStateChange method; the event object
 * itself is not passed on.
 */
package com.miroria.app.dicomview;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class DialogChangeListener implements ChangeListener
{
    final DCMViewDialog dialog;

    DialogChangeListener(DCMViewDialog dcmviewdialog)
    { dialog = dcmviewdialog; }

    public void stateChanged(ChangeEvent changeevent)
    { dialog.handleStateChange(); }
}
