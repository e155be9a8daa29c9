/*
 * Builds a form dialog for creating or editing a user account, with name, password and strength
 * indicator, primary group combo box, optional group check boxes, full name, suspended flag and
 * description. The caller constructs it with an id-to-name group map and may call initialise to
 * load an existing account; onOK checks the input and copies the fields back into userName,
 * password, fullName, description, groupId and groupIds before closing. Password rules come from
 * AuthenticationMngr, and when an unsuspended account is in group 1 with at most one active member
 * there, its group and suspended controls are locked.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.ACheckBox;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.APasswordField;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.OverwritableTextArea;
import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.help.AHelp;
import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.authentication.AuthenticationMngr;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.awt.Color;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.hs.formlayout.FormPanel;

class UserAccountDialog extends BasicDialog {
    JLabel userNameLabel = new JLabel();
    ATextField userNameField = new ATextField();
    JLabel passwordLabel = new JLabel();
    APasswordField passwordField = new APasswordField();
    /**
     * Starts with empty text; updateValidation only changes its colour, and the constructor adds
     * it to the form only for existing accounts.
     */
    final JLabel strengthLabel = new JLabel("");
    JLabel groupLabel = new JLabel();
    AComboBox groupComboBox = new AComboBox();
    JLabel descriptionLabel = new JLabel();
    JLabel groupsLabel = new JLabel();
    JLabel fullNameLabel = new JLabel();
    ATextField fullNameField = new ATextField(40);
    ACheckBox suspendedCheckBox = new ACheckBox();
    OverwritableTextArea descriptionArea = new OverwritableTextArea(4, 40);

    /**
     * Read from AProperties in the constructor; when true, the group check boxes are built, and
     * initialise and onOK parse and rebuild groupIds.
     */
    boolean groupSelectionEnabled;
    /**
     * Holds one box per group list item, in iteration order; initialise and onOK match list
     * position to the index here, so both depend on the list yielding its items in the same order
     * each time.
     */
    ArrayList<ACheckBox> groupCheckBoxes = new ArrayList<>();
    boolean isNew;
    public String userName;
    public String password;
    public String fullName;
    public String description;
    public int groupId;
    /**
     * Ids of the ticked group boxes, joined with a separator string, or null when none are ticked.
     */
    String groupIds;
    boolean suspended;
    /**
     * Maps group id to display name; fills the combo box and is searched in reverse in onOK to
     * turn the selection back into groupId.
     */
    protected HashMap<Integer, String> groupNames;
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    // Stored strings are XOR-scrambled with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public UserAccountDialog(Frame frame, HashMap<Integer, String> groupNames, boolean isNew) {
        super(frame, SetupDialog.getResource().getString(strings[11]));
        this.groupNames = groupNames;
        this.isNew = isNew;
        groupSelectionEnabled = AProperties.getBool(strings[5]);
        AHelp.setHelpId(getRootPane(), strings[4]);
        FormPanel panel = (FormPanel) getContentPanel();
        panel.add(this.userNameLabel, this.userNameField, 1, 1);
        this.userNameField.setColumns(40);
        panel.add(this.passwordLabel, this.passwordField, 2, 1);
        this.passwordField.setColumns(40);
        final JLabel tipLabel = PasswordSetupDialog.createTipLabel();
        // flag starts as isNew, so the tip and strength labels are added only when editing an
        // existing account; it is then overwritten with groupSelectionEnabled to decide whether
        // the check box panel is built.
        boolean flag = this.isNew;
        if (SetupDialog.initCount == 0) {
            if (!flag) {
                panel.add(tipLabel, 3, 1);
            }
            tipLabel.addMouseListener(new ConfirmPasswordTipListener(this, tipLabel));
            flag = this.isNew;
        }
        if (SetupDialog.initCount == 0) {
            if (!flag) {
                panel.add(this.strengthLabel, 3, 2);
            }
            this.passwordField.addKeyListener(new PasswordKeyListener(this));
            panel.add(this.groupLabel, this.groupComboBox, 4, 1);
            flag = this.groupSelectionEnabled;
        }
        if (flag) {
            FormPanel newPanel = new FormPanel(6, 6, 12, 12);
            newPanel.setBorder(BorderFactory.createTitledBorder(SetupDialog.getResource().getString(strings[1])));
            panel.add(newPanel, 5, 1);
            int col = 0;
            int row = 0;

            // The counter passed first cycles 0, 1 and the second rises after every two items, so
            // five groups land at (0,0), (1,0), (0,1), (1,1), (0,2).
            Iterator iterator = Lists.iterator(strings[1]);
            while (iterator.hasNext()) {
                ListItem item = (ListItem) iterator.next();
                ACheckBox checkBox = new ACheckBox(item.toString());
                this.groupCheckBoxes.add(checkBox);
                newPanel.add(checkBox, col++, row);
                if (SetupDialog.initCount != 0) {
                    break;
                }

                // Two check boxes per row.
                if (SetupDialog.initCount == 0 && col == 2) {
                    col = 0;
                    row++;
                }

                if (SetupDialog.initCount != 0) {
                    break;
                }
            }
        }

        panel.add(this.fullNameLabel, this.fullNameField, 6, 1);
        panel.add(this.suspendedCheckBox, 7, 1);
        panel.add(this.descriptionLabel, this.descriptionArea, 8, 1);
        this.userNameLabel.setText(SetupDialog.getResource().getString(strings[10]));
        this.passwordLabel.setText(SetupDialog.getResource().getString(strings[7]));
        this.descriptionLabel.setText(SetupDialog.getResource().getString(strings[9]));
        this.groupLabel.setText(SetupDialog.getResource().getString(strings[12]));
        this.groupsLabel.setText(SetupDialog.getResource().getString(strings[1]));
        this.fullNameLabel.setText(SetupDialog.getResource().getString(strings[8]));
        this.suspendedCheckBox.setText(SetupDialog.getResource().getString(strings[6]));
        this.suspendedCheckBox.setEnabled(false);

        // Items arrive in HashMap iteration order, which is not sorted by id.
        for (String groupName : this.groupNames.values()) {
            this.groupComboBox.addItem(groupName);
            if (SetupDialog.initCount != 0) {
                return;
            }
        }

        // Existing accounts are validated once up front, so the OK button and the strength colour
        // match the password the dialog opens with.
        if (SetupDialog.initCount == 0 && !this.isNew) {
            this.updateValidation();
        }

        this.pack();
    }

    /**
     * Enables OK only for passwords of at least five characters that also pass
     * AuthenticationMngr.passwordStrengthOk when strength requirements exist; with no
     * requirements, length alone decides. For example, four characters is invalid either way, and
     * six characters with requirements present is valid only if passwordStrengthOk accepts it.
     */
    void updateValidation() {
        int passwordLength = this.passwordField.getPassword().length;
        boolean flag = AuthenticationMngr.existsPasswordStrengthRequirements();
        if (SetupDialog.initCount == 0) {
            flag = !flag;
        }

        boolean valid = passwordLength > 4;
        if (SetupDialog.initCount == 0) {
            if (!flag && valid) {
                valid = AuthenticationMngr.passwordStrengthOk(new String(this.passwordField.getPassword()));
            }

            this.ok.setEnabled(valid);
        }

        // Green when valid, red otherwise.
        this.strengthLabel.setForeground(valid ? new Color(64, 104, 31) : new Color(209, 29, 71));
    }

    /**
     * Expects a non-null userName, since its length is read.
     */
    public void initialise(String userName, String description, int groupId, String groupIds, String fullName,
            boolean suspended) {
        this.userName = userName;
        this.description = description;
        this.groupId = groupId;
        this.groupIds = groupIds;
        this.fullName = fullName;
        this.suspended = suspended;
        this.userNameField.setText(userName);
        // A non-empty name marks an existing account: name and password turn read-only, the
        // password field shows fixed text from strings, and suspension becomes editable. Because
        // the password field is then not editable, onOK skips the password length check.
        if (SetupDialog.initCount == 0 && userName.length() > 0) {
            this.userNameField.setEditable(false);
            this.passwordField.setEditable(false);
            this.passwordField.setText(strings[0]);
            this.suspendedCheckBox.setEnabled(true);
        }

        if (SetupDialog.initCount == 0) {
            this.fullNameField.setText(fullName);
            if (description != null) {
                this.descriptionArea.setText(description);
            }
        }

        if (SetupDialog.initCount == 0 && this.groupSelectionEnabled && groupIds != null) {
            // Tokens that fail Integer.parseInt are skipped and do not stop the loop.
            StringTokenizer tokenizer = new StringTokenizer(groupIds, "");

            while (tokenizer.hasMoreTokens()) {
                int i;
                try {
                    i = Integer.parseInt(tokenizer.nextToken());
                } catch (NumberFormatException e) {
                    if (SetupDialog.initCount != 0) {
                        break;
                    }

                    continue;
                }

                // For each id, the list is scanned again to find the position whose item id
                // matches, and the box at that position is ticked; ids absent from the list tick
                // nothing. For example, ids 3 and 7 against a list yielding 7, 3, 9 tick boxes 1
                // and 0.
                int index = 0;

                Iterator iterator = Lists.iterator(strings[1]);
                while (iterator.hasNext()) {
                    ListItem item = (ListItem) iterator.next();
                    if (SetupDialog.initCount != 0) {
                        break;
                    }

                    if (SetupDialog.initCount == 0 && item.getItemId() == i) {
                        this.groupCheckBoxes.get(index).setSelected(true);
                        if (SetupDialog.initCount == 0) {
                            break;
                        }
                    }

                    index++;
                    if (SetupDialog.initCount != 0) {
                        break;
                    }
                }

                if (SetupDialog.initCount != 0) {
                    break;
                }
            }
        }

        this.suspendedCheckBox.setSelected(suspended);
        // An id missing from groupNames gives null here.
        String selectedItem = this.groupNames.get(new Integer(groupId));

        this.groupComboBox.setSelectedItem(selectedItem);
        // For group 1, more than one active member leaves both controls enabled; otherwise they
        // are disabled only if this account is not suspended. For example, a count of 1 with
        // suspended false sets userCount to 0 and locks both.
        if (SetupDialog.initCount == 0 && groupId == 1) {
            int userCount = countGroupUsers();
            if (SetupDialog.initCount == 0) {
                if (userCount > 1) {
                    return;
                }

                userCount = suspended ? 1 : 0;
            }

            if (SetupDialog.initCount == 0) {
                if (userCount == 0) {
                    this.groupComboBox.setEnabled(false);
                    this.suspendedCheckBox.setEnabled(false);
                }
            }
        }
    }

    /**
     * Counts the non-suspended members of group 1 through the authentication provider. Any
     * exception is passed to ErrorReport and counts as zero, which makes initialise lock the
     * controls for an unsuspended group 1 account.
     */
    static int countGroupUsers() {
        try {
            return countNonSuspended(AGlobal.getAuthenticationProvider().getUsersByGroup(1, false));
        } catch (Exception e) {
            ErrorReport.process(e);
            return 0;
        }
    }

    /**
     * For example, three accounts with one suspended give 2.
     */
    private static int countNonSuspended(ArrayList<UserAccountInfo> list) {
        int count = 0;

        for (UserAccountInfo info : list) {
            boolean flag = info.isSuspended();
            if (SetupDialog.initCount != 0) {
                return flag ? 1 : 0;
            }

            if (!flag) {
                count++;
            }

            if (SetupDialog.initCount != 0) {
                break;
            }
        }

        return count;
    }

    @Override
    public void onOK() {
        this.userName = this.userNameField.getText();
        // Checks in order: a name of at least two characters, then, only while the password field
        // is editable, a password of at least five characters. Each failure shows a message,
        // focuses the field and returns, so the dialog stays open.
        int userNameLength = this.userName.length();
        if (SetupDialog.initCount == 0) {
            if (userNameLength < 2) {
                JOptionPane.showMessageDialog(
                    this, SetupDialog.getResource().getString(strings[3]), this.getTitle(), 1
                );
                this.userNameField.grabFocus();
                return;
            }

            // From here userNameLength is reused as a flag, 1 when the password field is editable.
            userNameLength = this.passwordField.isEditable() ? 1 : 0;
        }

        if (SetupDialog.initCount == 0) {
            if (userNameLength != 0) {
                this.password = new String(this.passwordField.getPassword());
                userNameLength = this.password.length();
                if (SetupDialog.initCount == 0) {
                    if (userNameLength < 5) {
                        JOptionPane.showMessageDialog(
                            this, SetupDialog.getResource().getString(strings[2]), this.getTitle(), 1
                        );
                        this.passwordField.grabFocus();
                        return;
                    }
                }
            }

            // Reused again, now to hold whether group selection is enabled.
            userNameLength = this.groupSelectionEnabled ? 1 : 0;
        }

        if (SetupDialog.initCount == 0) {
            if (userNameLength != 0) {
                // Builds groupIds from the ticked boxes in list order, adding the separator only
                // between ids; for example, boxes 0 and 2 ticked on a list with ids 7, 3, 9 give 7
                // and 9 in that order.
                StringBuffer buffer = new StringBuffer();
                int index = 0;

                Iterator iterator = Lists.iterator(strings[1]);
                while (iterator.hasNext()) {
                    ListItem item = (ListItem) iterator.next();
                    userNameLength = this.groupCheckBoxes.get(index).isSelected() ? 1 : 0;
                    if (SetupDialog.initCount == 0) {
                        if (userNameLength != 0) {
                            if (buffer.length() > 0) {
                                buffer.append("");
                            }

                            buffer.append(item.getItemId());
                        }

                        index++;
                    }

                    if (SetupDialog.initCount != 0) {
                        break;
                    }
                }

                userNameLength = buffer.length();
                if (SetupDialog.initCount == 0) {
                    if (userNameLength > 0) {
                        this.groupIds = buffer.toString();
                    } else {
                        // With no box ticked, null is stored, which initialise treats as no
                        // groups.
                        this.groupIds = null;
                    }
                }
            }

            this.fullName = this.fullNameField.getText();
            this.suspended = this.suspendedCheckBox.isSelected();
            this.description = this.descriptionArea.getText();
            // Reset first, so a selection that matches no name in groupNames, including a null
            // selection, leaves groupId at zero.
            this.groupId = 0;
        }

        String selected = (String) this.groupComboBox.getSelectedItem();

        // Reverse lookup from display name to id; if two ids share a name, the one the HashMap
        // yields first is kept.
        for (Integer key : this.groupNames.keySet()) {
            if (SetupDialog.initCount != 0 || SetupDialog.initCount == 0 && this.groupNames.get(key).equals(selected)) {
                this.groupId = key;
                if (SetupDialog.initCount == 0) {
                    break;
                }
            }

            if (SetupDialog.initCount == 0) {
                continue;
            }

            break;
        }

        // Called only after every field above holds the entered values.
        super.onOK();
    }
}
