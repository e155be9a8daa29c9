/*
 * Disposes the UpdateDialog it was built with whenever it receives an action event, such as a
 * click on that dialog's OK button.
 */
package com.miroria.app.mainframe;

import java.awt.event.ActionEvent;

class DisposeActionListener implements java.awt.event.ActionListener
{
    final UpdateDialog dialog;

    DisposeActionListener(UpdateDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        dialog.dispose();
    }
}
