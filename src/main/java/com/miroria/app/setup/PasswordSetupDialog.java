/*
 * Collects a new password for a user and, unless the user passes the level-1 access check,
 * verifies the current one against a stored hash. initialise supplies the user name, stored hash
 * and access level that onOK and updateOkState read later. Key listeners are attached to the new
 * and confirmation fields. transformTipText builds a tip that reports length and strength
 * problems. All texts and resource keys come from the strings array and template, which the static
 * block at the end of the class fills once.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.help.AHelp;
import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.Password;
import com.miroria.api.setup.authentication.AuthenticationMngr;
import com.miroria.api.setup.authentication.PasswordStrength;
import com.miroria.api.utils.AGlobal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.text.MessageFormat;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.hs.formlayout.FormPanel;

/**
 * OK is disabled every time the dialog is shown or hidden, and only updateOkState turns it back
 * on. onOK then re-checks the current password, the length and the confirmation before accepting.
 */
class PasswordSetupDialog extends BasicDialog {
    // Tip text with placeholders, filled in by transformTipText
    static String template;
    
    /**
     * Fills placeholders in template one by one with String.replace, so each placeholder must
     * appear literally. A placeholder missing from template is silently skipped. Pass null for
     * confirmChars to skip the confirmation length check.
     */
    public static String transformTipText(char[] passwordChars, char[] confirmChars) {
        // Base template
        String text = template.replace(strings[10],
            SetupDialog.getResource().getString(strings[14]));
            
        int passwordLength = passwordChars.length;
        // -1 means no confirmation was given. An empty array gives 0 and therefore counts as too
        // short.
        int confirmLength = confirmChars == null ? -1 : confirmChars.length;
        String password = new String(passwordChars);
        // Strength is computed even for an empty password, but the result is used only once at
        // least one char has been typed.
        boolean strengthOk = AuthenticationMngr.passwordStrengthOk(password);
        
        // Password strength
        if (passwordLength > 0 && !strengthOk) {
            // The note shows both the actual and the required strength, each wrapped in strings[7]
            // and strings[13], as the two MessageFormat arguments.
            PasswordStrength requiredStrength = AuthenticationMngr.getPasswordStrengthRequirements();
            PasswordStrength actualStrength = AuthenticationMngr.calculateStrength(password);
            
            // Strength section
            text = text.replace(strings[3],
                strings[9] + SetupDialog.getResource().getString(strings[6]) + strings[9]);
                
            // Strength note
            String strengthNote = MessageFormat.format(
                SetupDialog.getResource().getString(strings[8]),
                strings[7] + strengthName(actualStrength) + strings[13],
                strings[7] + strengthName(requiredStrength) + strings[13]
            );
            // Each filled section is padded with strings[9]. The else branch removes both
            // placeholders, so no marker is left in the text.
            text = text.replace(strings[11], strings[9] + strengthNote + strings[9]);
        } else {
            text = text.replace(strings[3], "");
            text = text.replace(strings[11], "");
        }
        
        // This section is filled whatever the password state is.
        String resourceText = SetupDialog.getResource().getString(strings[5]);
        text = text.replace(strings[4], strings[9] + resourceText);
        
        // Minimum length
        if (passwordLength < 5 || (confirmLength != -1 && confirmLength < 5)) {
            // Example: a 4-char password, or a 7-char password with a 3-char confirmation, inserts
            // the too-short message. A confirmation length of -1 is ignored.
            String tooShortMessage = SetupDialog.getResource().getString(strings[0]);
            text = text.replace(strings[12], tooShortMessage);
        } else {
            text = text.replace(strings[12], "");
        }
        
        return text;
    }
    
    /**
     * Returns "" for null. Every level except OK is lower-cased, so OK keeps the case of its
     * toString form.
     */
    static String strengthName(PasswordStrength strength) {
        String name = strength == null ? "" : strength.toString();
        if (strength != PasswordStrength.OK) {
            name = name.toLowerCase();
        }
        return name;
    }
    
    /**
     * Set by initialise and blanked by onCancel. updateOkState reads it to reject passwords that
     * contain the name.
     */
    public String userName;
    /**
     * Filled only when onOK passes every check, just before super.onOK is called.
     */
    public String confirmedPassword;
    /**
     * With level 2, onOK accepts new passwords shorter than five chars.
     */
    protected int accessLevel;
    /**
     * Hash of the current password, compared byte by byte in onOK. It must be non-null before a
     * user without level-1 access presses OK.
     */
    protected byte[] storedHash;
    JLabel userLabel = new JLabel();
    ATextField userField = new ATextField(30);
    JLabel currentPasswordLabel = new JLabel();
    APasswordField currentPasswordField = new APasswordField();
    JLabel headerLabel = new JLabel();
    AButton helpButton = new AButton();
    AButton extraButton = new AButton();
    JLabel newPasswordLabel = new JLabel();
    APasswordField newPasswordField = new APasswordField();
    JLabel confirmLabel = new JLabel();
    APasswordField confirmPasswordField = new APasswordField();
    
    // Password strength label
    final JLabel strengthLabel = new JLabel("");

    /**
     * Form layout: the user is in row 1, the current password in row 2, the new password in row 4,
     * the confirmation in row 5, and the tip and strength labels share row 6 in columns 1 and 2.
     */
    public PasswordSetupDialog(Frame parent) {
        super(parent, SetupDialog.getResource().getString(strings[18]));
        AHelp.setHelpId(getRootPane(), strings[21]);
        FormPanel panel = (FormPanel) getContentPanel();
        panel.add(userLabel, userField, 1, 1);
        // Users who pass the level-1 check get no current-password row. onOK skips the hash
        // comparison for them by making the same check.
        if (!AGlobal.checkCurrentUserAccess(1))
            panel.add(currentPasswordLabel, currentPasswordField, 2, 1);
        panel.add(newPasswordLabel, newPasswordField, 4, 1);
        panel.add(confirmLabel, confirmPasswordField, 5, 1);
            
        JLabel tipLabel = createTipLabel();
        panel.add(tipLabel, 6, 1);
        tipLabel.addMouseListener(new PasswordStrengthTipListener(this, tipLabel));
        
        // Place strength label in row 6, column 2
        panel.add(strengthLabel, 6, 2);
        
        currentPasswordField.setColumns(20);
        newPasswordField.setColumns(20);
        confirmPasswordField.setColumns(20);
        
        newPasswordField.addKeyListener(new NewPasswordKeyListener(this));
        confirmPasswordField.addKeyListener(new ConfirmPasswordKeyListener(this));
        
        userLabel.setText(SetupDialog.getResource().getString(strings[23]));
        currentPasswordLabel.setText(SetupDialog.getResource().getString(strings[19]));
        newPasswordLabel.setText(SetupDialog.getResource().getString(strings[22]));
        confirmLabel.setText(SetupDialog.getResource().getString(strings[20]));
        
        // The user name is display-only, and initialise fills it in.
        userField.setEditable(false);
        // pack runs after the label texts are set, so the dialog is sized to the final text.
        pack();
    }

    /**
     * Must be called before the dialog is used. onOK reads storedHash's length and updateOkState
     * lower-cases userName.
     */
    public void initialise(String userName, byte[] storedHash, int accessLevel) {
        this.userName = userName;
        this.storedHash = storedHash;
        this.accessLevel = accessLevel;
        userField.setText(userName);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Centres the dialog on the whole screen, not on the parent frame.
            Dimension scrSize = getToolkit().getScreenSize();
            Dimension diaSize = getSize();
            setLocation((scrSize.width - diaSize.width) / 2, 
                       (scrSize.height - diaSize.height) / 2);
        }
        // This runs on hide as well as on show, so OK stays off until updateOkState enables it.
        ok.setEnabled(false);
        super.setVisible(visible);
    }

    /**
     * Wraps the localized tip title in strings[17] and strings[16]. strings[14] is the same key
     * that transformTipText puts in place of strings[10].
     */
    static JLabel createTipLabel() {
        return new JLabel(strings[17] 
            + SetupDialog.getResource().getString(strings[14]) 
            + strings[16]);
    }

    @Override
    public void onOK() {
        String currentPassword;
        if (!AGlobal.checkCurrentUserAccess(1)) {
            currentPassword = new String(currentPasswordField.getPassword());
            byte[] newHash = new Password().encrypt(currentPassword);
            // The hashes match only if their lengths are equal and every byte matches. The loop
            // stops at the first difference.
            boolean equals = newHash.length == storedHash.length;
            for (int i = 0; equals && i < newHash.length; i++)
                equals = newHash[i] == storedHash[i];
            if (!equals) {
                JOptionPane.showMessageDialog(this, 
                    SetupDialog.getResource().getString(strings[2]), getTitle(), 
                    JOptionPane.INFORMATION_MESSAGE);
                // A wrong current password clears all three fields, so the user must enter
                // everything again.
                currentPasswordField.setText("");
                newPasswordField.setText("");
                confirmPasswordField.setText("");
                currentPasswordField.grabFocus();
                return;
            }
        }
        // From here on, currentPassword holds the new password.
        currentPassword = new String(newPasswordField.getPassword());
        if (currentPassword.length() < 5) {
            // Example: a 3-char password is rejected unless accessLevel is 2. At level 2, any
            // length, even empty, goes on to the confirmation check.
            if (accessLevel != 2) {
                JOptionPane.showMessageDialog(this, 
                    SetupDialog.getResource().getString(strings[0]), getTitle(), 
                    JOptionPane.INFORMATION_MESSAGE);
                newPasswordField.grabFocus();
                return;
            }
        }
        String confirmedText = new String(confirmPasswordField.getPassword());
        // A mismatch clears both new fields and the strength label but keeps the verified current
        // password.
        if (!confirmedText.equals(currentPassword)) {
            JOptionPane.showMessageDialog(this, 
                SetupDialog.getResource().getString(strings[1]), getTitle(), 
                JOptionPane.INFORMATION_MESSAGE);
            newPasswordField.setText("");
            confirmPasswordField.setText("");
            newPasswordField.grabFocus();
            strengthLabel.setText("");
            return;
        }
        confirmedPassword = currentPassword;
        super.onOK();
    }

    @Override
    public void onCancel() {
        // Cancelling blanks userName, so code that reads it afterwards sees an empty name.
        userName = "";
        super.onCancel();
    }
    
    /**
     * Enables OK only if three rules hold, checked in order. The password must have more than four
     * chars. It must meet the strength requirements, if any exist. Unless the boolean property
     * strings[15] is set, it must not contain userName, ignoring case.
     */
    final void updateOkState() {
        int length = newPasswordField.getPassword().length;
        String password = new String(newPasswordField.getPassword());
        boolean hasReqs = AuthenticationMngr.existsPasswordStrengthRequirements();
        boolean enabled = length > 4;
        // Parsed as (enabled && hasReqs) ? strengthOk : enabled, so strength is checked only when
        // the length passed and requirements exist. For example, "abcdefgh" with requirements
        // enables OK only if passwordStrengthOk accepts it.
        enabled = enabled && hasReqs ? AuthenticationMngr.passwordStrengthOk(password) : enabled;
        if (enabled)
            enabled = !AProperties.getBool(strings[15]) ? !password.toLowerCase().contains(userName.toLowerCase()) : enabled;
        ok.setEnabled(enabled);
        // The strength label turns green when OK is enabled and red otherwise, so its colour
        // matches the button state.
        strengthLabel.setForeground(enabled ? new Color(64, 104, 31) : new Color(209, 29, 71));
    }
    
    /**
     * Returns the array unchanged unless it holds exactly one char, which is XORed with 0x1b.
     * Combined with xorString's index-0 key of 32, a single char gets a total mask of 0x3b. The
     * loop body runs exactly once in every case.
     */
    private static char[] xorChars(String s) {
        char[] data = s.toCharArray();
        int length;
        do {
            length = data.length;
            if (length != 1) {
                return data;
            }
        } while (length == 0);
        // A single character gets an extra mask
        data[0] ^= 0x1b;
        return data;
    }
    
    /**
     * XORs in place with keys 32, 14, 93, 98, 27, chosen by index modulo 5, and interns the
     * result. For example, index 8 gets 98.
     */
    private static String xorString(char[] data) {
        int length = data.length;
        int i = 0;
        while (i < length) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 32;
                    break;
                case 1:
                    k = 14;
                    break;
                case 2:
                    k = 93;
                    break;
                case 3:
                    k = 98;
                    break;
                default:
                    k = 27;
                    break;
            }
            data[i] ^= k;
            i++;
        }
        return new String(data).intern();
    }
    
    // Pre-encoded strings array
    private static final String[] strings;

    static {
        // Twenty-four entries, indices 0 to 23, each used by position elsewhere in the class.
        // Reordering them changes which text or key each use receives.
        strings = new String[] {
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars("")),
            xorString(xorChars(""))
        };
        // template is set in the same static block, so it is ready before transformTipText can be
        // called.
        template = xorString(xorChars(""));
    }
}
