/*
 * Builds a mail dialog that lists each given address with a checkbox, pre-checked. Below the list
 * it adds a checkbox that turns on custom sender name and email fields, an optional pair of
 * default or custom radio buttons, and a combo of sender addresses. Rows are placed with a running
 * row counter i, so the order of the adds sets the layout. MailerToggleListener and
 * RecipientSaveListener both receive this dialog and the mailer, and act on its shared fields when
 * the custom box is toggled or OK is pressed.
 */
package com.miroria.app.print;

import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.ARadioButton;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;

import javax.mail.internet.InternetAddress;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;

import org.hs.formlayout.FormPanel;

class RecipientDialog extends BasicDialog {
    private static final long serialVersionUID = 1L;

    /**
     * Holds the addresses passed in, and checkBoxes holds their boxes at the same indices.
     */
    ArrayList<InternetAddress> addresses;
    ArrayList<ACheckBox> checkBoxes = new ArrayList<ACheckBox>();

    ACheckBox customSenderBox = new ACheckBox();
    ATextField nameField = new ATextField(20);
    ATextField emailField = new ATextField(20);
    ARadioButton defaultRadio = new ARadioButton(RecipientDialog.strings[4]);
    ARadioButton customRadio = new ARadioButton(RecipientDialog.strings[9]);
    AComboBox addressCombo = new AComboBox();
    final Mailer mailer;

    private static final String strings[] = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Reverses the XOR masking applied to the embedded strings
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 16;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The raw list is stored as InternetAddress elements, so any other element type fails with
     * ClassCastException at the cast in the loop.
     */
    RecipientDialog(final Mailer mailer, String title, ArrayList collection) {
        super(AGlobal.getFrame(), title);
        this.mailer = mailer;

        addresses = collection;
        FormPanel form = new FormPanel(6, 6, 8, 8);
        getContentPane().add(form, strings[7]);
        ACheckBox check;
        int i;

        // Each address gets its own row, so after the loop i equals the number of addresses.
        for (i = 0; i < addresses.size(); i++) {
            InternetAddress address = this.addresses.get(i);

            check = new ACheckBox(address.getPersonal());
            form.add(check, i, 1);
            checkBoxes.add(check);
            check.setSelected(true);

            form.add(new JLabel("" + address.getAddress() + ""), i, 1);
        }

        // With 3 addresses, the custom sender box goes on row 3 and the name and email fields on
        // row 4.
        form.add(customSenderBox, i, 1);
        form.add(new JLabel(ReportPrinter.getResource().getString(strings[0])), nameField, i + 1, 1);
        form.add(new JLabel(ReportPrinter.getResource().getString(strings[3])), emailField, i + 1, 2);

        customSenderBox.setText(ReportPrinter.getResource().getString(strings[5]));
        // The fields start disabled, and only the toggle listener on customSenderBox can change
        // that.
        nameField.setEnabled(false);
        emailField.setEnabled(false);
        customSenderBox.addActionListener(new MailerToggleListener(this, mailer));

        // Skips past both sender rows, so 3 becomes 5 and the radios and combo follow them.
        i += 2;

        // Only users who pass this access check see both radios. Everyone else gets the default
        // option selected and never sees the choice.
        if (AGlobal.checkCurrentUserAccess(24)) {
            form.add(defaultRadio, i, 1);
            form.add(customRadio, i, 1);
            ButtonGroup group = new ButtonGroup();
            group.add(defaultRadio);
            group.add(customRadio);
            boolean currentDefault = AProperties.getBool(strings[1]);

            // A false property value selects the default radio, and a true value selects the
            // custom one.
            if (currentDefault == false) {
                defaultRadio.setSelected(true);
            } else {
                customRadio.setSelected(true);
            }
        } else {
            defaultRadio.setSelected(true);
        }

        form.add(new JLabel(ReportPrinter.getResource().getString(strings[8])), addressCombo, i + 1, 1);
        form.add(new JLabel(" "), i + 1, 1);

        // InternetAddress constructors can throw on bad input or encoding. The catch reports the
        // error and the dialog is still built, with whatever combo items were added before the
        // failure.
        try {
            String senderName = AProperties.get(strings[2], "");

            if (senderName.length() > 0) {
                String address = AProperties.get(strings[6], "");

                if (address.length() > 0) {
                    // The two-argument constructor takes the address first and the personal name
                    // second, so senderName is used as the address here, which matches the
                    // comparison in the loop below.
                    addressCombo.addItem(new InternetAddress(senderName, address));
                } else {
                    addressCombo.addItem(new InternetAddress(senderName));
                }
            }

            // Skips any stored email whose address equals the configured sender, ignoring case, so
            // that sender is not listed twice.
            for (Iterator iterator = Mailer.source.getEmails().iterator(); iterator.hasNext(); ) {
                InternetAddress address = (InternetAddress) iterator.next();

                if (address.getAddress().equalsIgnoreCase(senderName)) {
                    continue;
                }

                addressCombo.addItem(address);

                // Selects the current user's entry. If several entries match, the last one added
                // stays selected.
                if (address.getPersonal().equals(AGlobal.getCurrentUser().getUserName())) {
                    addressCombo.setSelectedIndex(addressCombo.getItemCount() - 1);
                }
            }
        } catch (Exception ex) {
            ErrorReport.process(ex);
        }

        ok.addActionListener(new RecipientSaveListener(this, mailer));

        // Orientation is applied before pack so the packed size reflects the final layout.
        Lang.setOrientation(this);
        pack();
    }

}
