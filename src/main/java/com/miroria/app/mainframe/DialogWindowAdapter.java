/*
 * Routes window events of one LicenseDialog back to it: closing calls close, activation refreshes
 * focus and opening requests the initial focus, while events from any other window are ignored.
 */
package com.miroria.app.mainframe;

import java.awt.event.WindowEvent;

class DialogWindowAdapter extends java.awt.event.WindowAdapter
{
    final LicenseDialog dialog;

    DialogWindowAdapter(LicenseDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public void windowClosing(WindowEvent e)
    {
        if (e.getSource() == dialog)
            dialog.close();
    }

    @Override
    public void windowActivated(WindowEvent e)
    {
        if (e.getSource() == dialog)
            dialog.refreshFocus();
    }

    @Override
    public void windowOpened(WindowEvent e)
    {
        if (e.getSource() == dialog)
            dialog.requestInitialFocus();
    }
}
