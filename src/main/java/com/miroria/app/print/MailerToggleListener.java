/*
 * Enables the dialog's sender name and email fields while the custom-sender box is checked;
 * otherwise it disables both and blanks their text.
 */
package com.miroria.app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MailerToggleListener implements ActionListener {

    final Mailer mailer;
    final RecipientDialog dialog;

    MailerToggleListener(final RecipientDialog editor, final Mailer mailer) {
        this.dialog = editor;
        this.mailer = mailer;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        boolean lStatus = Printer.skipChecks;

        if (!lStatus) {
            // Checking the box only re-enables the fields, so any text typed earlier and not yet
            // cleared stays visible.
            if (dialog.customSenderBox.isSelected()) {
                dialog.nameField.setEnabled(true);
                dialog.emailField.setEnabled(true);
                return;
            }

            /*
             * If the custom sender is not selected, deactivate the name and
             * email fields and blank them.
             */
            dialog.nameField.setEnabled(false);
            dialog.emailField.setEnabled(false);
            dialog.nameField.setText("");
        }
        // The email field is blanked whenever this point is reached, including when skipChecks
        // bypasses the block above.
        dialog.emailField.setText("");
    }
}
