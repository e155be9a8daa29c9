/*
 * Rebuilds the dialog's recipient list on save. It keeps the address-book entries whose check
 * boxes are ticked and adds an address typed into the custom email and name fields. It then sets
 * the mailer's state and from address and writes the state to the application properties before
 * saving them.
 */
package com.miroria.app.print;

import com.miroria.api.setup.AProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.mail.internet.InternetAddress;

class RecipientSaveListener implements ActionListener {

    final Mailer mailer;
    final RecipientDialog dialog;

    /**
     * Constructor RecipientSaveListener.
     */
    RecipientSaveListener(final RecipientDialog editor, final Mailer mailer) {
        this.dialog = editor;
        this.mailer = mailer;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        boolean lStatus = Printer.skipChecks;

        ArrayList<InternetAddress> recipients = new ArrayList<InternetAddress>();

        /*
         * Start assembling candidate recipients with address book entries.
         */
        for (int i = 0; (!lStatus && (i < dialog.addresses.size())); i++) {
            if (dialog.checkBoxes.get(i).isSelected()) {
                recipients.add(dialog.addresses.get(i));
            }
            if (lStatus) {
                break;
            }
        }

        /*
         * Was the custom sender selected and the name and email fields
         * filled?
         */
        if (lStatus || dialog.customSenderBox.isSelected()) {
            // An empty email field adds nothing, even when the custom box is checked.
            if (lStatus || dialog.emailField.getText().length() > 0) {
                try {
                    String name = dialog.nameField.getText().trim();
                    // A name that is blank after trimming gives a bare address; otherwise the
                    // trimmed name becomes the address's personal part.
                    if (lStatus || name.length() == 0) {
                        recipients.add(new InternetAddress(
                                    dialog.emailField.getText()));
                    } else {
                        recipients.add(new InternetAddress(
                                dialog.emailField.getText(), name));
                    }
                } catch (Exception err) {
                }
            }
        }

        /*
         * Update recipient list with the new one.
         */
        dialog.addresses.clear();
        // The list is replaced rather than merged, so unticked entries are dropped and a custom
        // address becomes a regular entry.
        dialog.addresses.addAll(recipients);

        /*
         * Did we switch to custom sender?
         */
        if (lStatus || dialog.customRadio.isSelected()) {
            // State is only set to 1 here; if the radio is not selected, the previous state is
            // left unchanged.
            dialog.mailer.state = 1;
        }

        /*
         * Change to the chosen from address.
         */
        dialog.mailer.from = (InternetAddress) dialog.addressCombo.getSelectedItem();

        /*
         * Store the state into the default properties.
         */
        AProperties.set(strings[0],
                (dialog.mailer.state == 1)
                        ? strings[2] : strings[1]);
        // The saved value is one of two strings, chosen by whether state equals 1.
        AProperties.save();
    }

    /**
     * Encrypted strings.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode("") };

    /**
     * Decode a string encrypted with this class's key.
     */
    private static String decode(String lText) {
        char[] lChars = lText.toCharArray();
        for (int i = 0; i < lChars.length; i++) {
            int lKey;
            switch (i % 5) {
            case 0:
                lKey = 112;
                break;
            case 1:
                lKey = 8;
                break;
            case 2:
                lKey = 67;
                break;
            case 3:
                lKey = 50;
                break;
            default:
                lKey = 114;
                break;
            }
            lChars[i] = (char) (lChars[i] ^ lKey);
        }
        return new String(lChars).intern();
    }
}
