/*
 * Routes the setup dialog's button clicks by event source: OK saves the settings, marks the dialog
 * saved and disposes it, and Cancel only disposes it.
 */
package com.miroria.app.setup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SetupButtonListener implements ActionListener {
    final SetupDialog setupDialog;

    SetupButtonListener(SetupDialog dialog) {
        this.setupDialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == this.setupDialog.okButton) {
            if (SetupDialog.initCount == 0) {
                // When saveSettings returns false, the dialog stays open and saved is left unset.
                if (!this.setupDialog.saveSettings()) {
                    return;
                }

                this.setupDialog.saved = true;
            }

            this.setupDialog.dispose();
            if (SetupDialog.initCount == 0) {
                return;
            }
        }

        if (source == this.setupDialog.cancelButton) {
            this.setupDialog.dispose();
        }
    }
}
