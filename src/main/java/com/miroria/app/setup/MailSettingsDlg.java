/*
 * Lets the user edit the values behind the host, from, user and recipient fields, plus an
 * authentication check box that controls a user name and password field. All of these are
 * prefilled from AProperties and written back on OK. The credentials are shown and saved only
 * while SetupDialog.initCount is zero. The check box decides whether the user name and password
 * fields can be used.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.setup.AProperties;

import java.awt.Dialog;

import javax.swing.JLabel;

public class MailSettingsDlg extends BasicDialog {

    private static final long serialVersionUID = 1L;
    ATextField hostField = new ATextField(20);
    ATextField fromField = new ATextField(20);
    ATextField userField = new ATextField(20);
    ATextField recipientField = new ATextField(20);
    ACheckBox authCheckBox = new ACheckBox();
    ATextField userNameField = new ATextField(20);
    APasswordField passwordField = new APasswordField(20);

    /**
     * Taken from the owning SetupDialog at construction.
     */
    private boolean setupDb=false;

    private static final String[] strings = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode(""),
    };

    // strings are stored XOR-obfuscated with a five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    public MailSettingsDlg(Dialog dlg,String title){
        super(dlg,title);
        // Entries are placed with indexes 1 through 9, and the last two add only a label with no
        // field.
        this.getMainPanel().add(new JLabel(SetupDialog.getResource().getString(strings[10])),hostField,1,1);
        this.getMainPanel().add(new JLabel(SetupDialog.getResource().getString(strings[1])),fromField,2,1);
        this.getMainPanel().add(authCheckBox,3,1);

        authCheckBox.setText(SetupDialog.getResource().getString(strings[4]));
        this.getMainPanel().add(new JLabel(SetupDialog.getResource().getString(strings[11])),userNameField,4,1);
        this.getMainPanel().add(new JLabel(SetupDialog.getResource().getString(strings[2])),passwordField,5,1);

        this.getMainPanel().add(new JLabel(SetupDialog.getResource().getString(strings[14])),recipientField,6,1);
        this.getMainPanel().add(new JLabel(SetupDialog.getResource().getString(strings[15])),userField,7,1);
        this.getMainPanel().add(new JLabel(SetupDialog.getResource().getString(strings[12])),8,1);
        this.getMainPanel().add(new JLabel(SetupDialog.getResource().getString(strings[3])),9,1);
        authCheckBox.addActionListener(new MailRefreshListener(this));

        hostField.setText(AProperties.get(strings[7]));
        // The from field falls back to a fixed default when no value is stored.
        fromField.setText(AProperties.get(strings[8],strings[13]));
        userField.setText(AProperties.get(strings[9]));
        recipientField.setText(AProperties.get(strings[5]));
        String auth = AProperties.get(strings[0]);
        // The stored password may be null, and it only goes into the field together with a
        // non-empty user name.
        String passwd = AProperties.getPassword(strings[6]);

        if(SetupDialog.initCount==0){
            if(auth!=null&& auth.length()>0){
                authCheckBox.setSelected(true);
                userNameField.setText(auth);
                passwordField.setText(passwd);
            }
            // Syncing here disables and empties the credential fields when no stored user name
            // turned the check box on.
            updateAuthFields();
        }

        // The owner passed in must be a SetupDialog, or this cast throws ClassCastException.
        setupDb = ((SetupDialog)dlg).isSetupDB();
        this.pack();
    }

    /**
     * Unchecking both disables and clears the credential fields, so checking the box again starts
     * them empty.
     */
    final void updateAuthFields() {
        if(authCheckBox.isSelected()){
            userNameField.setEnabled(true);
            passwordField.setEnabled(true);
        } else {
            userNameField.setEnabled(false);
            passwordField.setEnabled(false);
            userNameField.setText("");
            passwordField.setText("");
        }
    }

    @Override
    public void onOK() {
        // Batch mode is switched on before the individual sets, and one save call follows them.
        AProperties.setBatchMode(true);
        AProperties.set(strings[7],hostField.getText());
        AProperties.set(strings[8],fromField.getText());
        AProperties.set(strings[9],userField.getText());
        AProperties.set(strings[5],recipientField.getText());

        boolean saveSharedPwd=authCheckBox.isSelected();
        if(SetupDialog.initCount==0){
            // Credentials are written only when initCount is zero and the box is checked; an
            // unchecked box leaves any stored credentials as they were.
            if(saveSharedPwd){
                AProperties.set(strings[0],userNameField.getText());
                // The password characters go through a String and then into bytes in the platform
                // default charset.
                AProperties.setPassword(strings[6],new String(passwordField.getPassword()).getBytes());
            }
            // When initCount is zero, the save flag is true whatever the check box says; otherwise
            // it follows the check box.
            saveSharedPwd = true;
        }
        AProperties.save(saveSharedPwd);
        super.onOK();
    }
}
