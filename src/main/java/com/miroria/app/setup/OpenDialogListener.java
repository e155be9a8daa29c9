/*
 * Shows a new SetupInfoDialog on every action event, so each action creates a fresh instance.
 */
package com.miroria.app.setup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenDialogListener implements ActionListener
{
    final AdministratorPanel panel;

    OpenDialogListener(final AdministratorPanel adminPanel)
    {
        panel = adminPanel;
    }

    @Override
    public void actionPerformed(ActionEvent ae)
    {
        new SetupInfoDialog().setVisible(true);
    }
}
