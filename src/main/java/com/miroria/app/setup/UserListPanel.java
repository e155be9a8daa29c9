/*
 * Shows the authentication provider's user accounts in a sortable table that allows one selected
 * row, next to a column of four buttons, and performs the edit, add, delete and password-change
 * actions. One UserPanelListener is registered on all four buttons. Each time the panel becomes
 * visible, it rebuilds the group-id-to-name map from the provider's groups and reloads the
 * UserTableModel. The edit and add dialogs then receive that map. The edit, delete and password
 * actions convert the table's selected view row to a model row before reading a UserAccountRecord,
 * call the provider, and reload the model after a change. Resource keys and some message texts
 * come from a static string table that is filled once when the class loads.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ATable;
import com.miroria.api.controls.ATableHeader;
import com.miroria.api.data.IdGen;
import com.miroria.api.framework.accesscontrol.AuthenticationException;
import com.miroria.api.framework.accesscontrol.AuthenticationMethodNotSupportedException;
import com.miroria.api.framework.accesscontrol.DuplicateUserException;
import com.miroria.api.framework.accesscontrol.ExpiredPasswordException;
import com.miroria.api.framework.accesscontrol.GroupDataEx;
import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.help.AHelp;
import com.miroria.api.setup.AProperties;
import com.miroria.api.setup.Password;
import com.miroria.api.setup.authentication.ChangePassword;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.DateDiff;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.api.utils.StackLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.sql.Date;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.logging.Level;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 * User List Panel.
 * This component shows the table of user accounts together with
 * buttons to edit, add and delete users and to change passwords.
 */
class UserListPanel extends JPanel {
    /**
     * Maps group id to group name. It is filled in setVisible(true) and passed to every
     * UserAccountDialog. Entries are only added or overwritten, never removed, so a group the
     * provider no longer returns keeps its old name here.
     */
    HashMap<Integer, String> groupNames;
    /**
     * The table's model is a UserTableModel, and it has automatic row sorting. Its view row
     * indexes must therefore go through convertRowIndexToModel before they are used with the
     * model.
     */
    ATable userTable;
    JPanel buttonPanel;
    /**
     * All four action buttons share one listener. Each button is enabled only if the
     * authentication provider reports the matching capability when the panel is constructed.
     */
    AButton editButton;
    AButton addButton;
    AButton deleteButton;
    AButton passwordButton;
    boolean advancedMode;


    /**
     * Initialises a new instance of the UserListPanel class.
     */
    public UserListPanel() {
        super();
        groupNames = new HashMap<Integer, String>();
        userTable = new ATable();
        buttonPanel = new JPanel();
        editButton = new AButton();
        addButton = new AButton();
        deleteButton = new AButton();
        passwordButton = new AButton();

        // The panel starts hidden so that a later setVisible(true) triggers the group and user
        // load. Because setVisible is overridden, this call runs the override with false, which
        // returns right after hiding.
        setVisible(false);
        AHelp.setHelpId(this, strings[20]);
        advancedMode = AProperties.getBool(strings[19]);
        setLayout(new BorderLayout(2, 2));

        final JScrollPane listScrollPane = new JScrollPane(userTable);

        // The layout constraint for each region comes from the string table. The scrolled list
        // goes in one region and the button column in another.
        add(strings[21],
                listScrollPane);
        buttonPanel.setLayout(new StackLayout(4));
        add(strings[22],
                buttonPanel);
        buttonPanel.add(editButton);
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(passwordButton);
        editButton.setHorizontalAlignment(SwingConstants.LEFT);
        addButton.setHorizontalAlignment(SwingConstants.LEFT);
        deleteButton.setHorizontalAlignment(SwingConstants.LEFT);
        passwordButton.setHorizontalAlignment(SwingConstants.LEFT);
        // Each button takes its label and mnemonic from SetupDialog's resource bundle, keyed by
        // entries of the string table.
        editButton.setText(SetupDialog.getResource().getString(strings[16]));
        editButton.setMnemonic(SetupDialog.getResource().getMnemonic(strings[16]));
        addButton.setText(SetupDialog.getResource().getString(strings[23]));
        addButton.setMnemonic(SetupDialog.getResource().getMnemonic(strings[18]));
        deleteButton.setText(SetupDialog.getResource().getString(strings[24]));
        deleteButton.setMnemonic(SetupDialog.getResource().getMnemonic(strings[24]));
        passwordButton.setText(SetupDialog.getResource().getString(strings[17]));
        passwordButton.setMnemonic(SetupDialog.getResource().getMnemonic(strings[15]));

        // Default list selection model.
        final DefaultListSelectionModel selectionModel = new DefaultListSelectionModel();

        // Single selection matters because every action works on getSelectedRow, which gives one
        // row.
        selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        userTable.setSelectionModel(selectionModel);
        userTable.setColumnSelectionAllowed(false);
        userTable.setCellSelectionEnabled(false);
        // The model is set before column 2 is fetched on the next lines, because that index refers
        // to the columns created for this model.
        userTable.setModel(new UserTableModel(this));
        userTable.setRowSelectionAllowed(true);
        userTable.setShowVerticalLines(false);
        // The third column is drawn by GroupIconRenderer, which is constructed with this panel.
        userTable.getColumnModel().getColumn(2).setCellRenderer(new GroupIconRenderer(this));

        final ATableHeader tableHeader = new ATableHeader(userTable.getColumnModel());
        userTable.setTableHeader(tableHeader);
        userTable.setOrientation();

        // With automatic sorting, the view order can differ from the model order. This is why each
        // action converts the selected row before calling userTableModel.get.
        userTable.setAutoCreateRowSorter(true);

        // A single listener instance, constructed with this panel, receives the action events of
        // all four buttons.
        final UserPanelListener listener = new UserPanelListener(this);

        editButton.addActionListener(listener);
        addButton.addActionListener(listener);
        deleteButton.addActionListener(listener);
        passwordButton.addActionListener(listener);
        // Enabled states are decided once, here, from the provider's capabilities. Nothing else in
        // this class changes them later.
        editButton.setEnabled(AGlobal.getAuthenticationProvider().canEditUserDetails());
        addButton.setEnabled(AGlobal.getAuthenticationProvider().canAddAuthSystemUser());
        deleteButton.setEnabled(AGlobal.getAuthenticationProvider().canDeleteMiroriaUserEntry());
        passwordButton.setEnabled(AGlobal.getAuthenticationProvider().canChangeUserPassword());
        Lang.setOrientation(this);
    }

    /**
     * Process a visibility event. When this panel is shown, the group names
     * are collected and the user list is reloaded.
     */
    @Override
    public void setVisible(final boolean isVisible) {
        // The superclass is called first so that hiding always takes effect. The reload below runs
        // only when the panel is shown.
        super.setVisible(isVisible);
        if (isVisible == false) {
            return;
        }

        // The provider fills this raw list, which is then sorted with GroupIdComparator. Every
        // element is cast to GroupDataEx, so any other element type throws ClassCastException
        // here, outside the try block below.
        final ArrayList groups = new ArrayList();
        AGlobal.getAuthenticationProvider().getAuthGroups(groups);
        Collections.sort(groups, new GroupIdComparator(this));

        // If two groups share an id, the later one in sorted order overwrites the earlier name in
        // the map.
        for (final Object object : groups) {
            final GroupDataEx group = (GroupDataEx) object;
            groupNames.put(group.getGroupId(), group.getGroupName());
        }

        final UserTableModel userTableModel = (UserTableModel) userTable.getModel();

        // Load failures are reported through ErrorReport instead of propagating, so the panel
        // still becomes visible.
        try {
            userTableModel.load();
            // Row 0 is selected on each show so that the edit, delete and password actions have a
            // target. With an empty table nothing is selected, and those actions return early.
            if (userTableModel.getRowCount() > 0) {
                userTable.setRowSelectionInterval(0, 0);
            }
        } catch (final Exception all) {
            ErrorReport.process(all, "");
        }
    }

    /**
     * Edit the selected user.
     */
    int editSelectedUser() {
        // Find the enclosing frame.
        Component anchor = getParent();
        // Walks up the parent chain until it finds a Frame. If there is none, anchor ends as null,
        // and the dialog is created with a null owner.
        while (anchor != null && !(anchor instanceof Frame)) {
            anchor = anchor.getParent();
        }
        final UserAccountDialog userSetupDialog = new UserAccountDialog((Frame) anchor, groupNames, true);
        final UserTableModel userTableModel = (UserTableModel) userTable.getModel();
        // Returns -1 when nothing is selected, otherwise the model row index. The row index is
        // returned even when the dialog is cancelled or the update fails.
        int selectedRow = userTable.getSelectedRow();

        if (selectedRow < 0) {
            return -1;
        }

        // Example: after sorting by name, view row 0 may be model row 5, and get(5) then returns
        // the record shown at the top.
        selectedRow = userTable.convertRowIndexToModel(selectedRow);

        final UserAccountRecord userAccount = userTableModel.get(selectedRow);

        // The dialog is pre-filled from the record. Its constructor received true here, while
        // addUser passes false.
        userSetupDialog.initialise(userAccount.userName, userAccount.comments, userAccount.userGroup, userAccount.departments,
                userAccount.emailAddress, userAccount.suspended);

        // Without a global frame the dialog is not shown, and the check below uses the dialog's
        // state as initialised.
        if (AGlobal.getFrame() != null) {
            userSetupDialog.setVisible(true);
        }

        // An empty user name is treated like a cancel, and nothing is saved.
        if ((userSetupDialog.isCancelled() == false) && (userSetupDialog.userName.length() > 0)) {
            try {
                // The id and user name are kept from the record, and the password and date
                // arguments are null. Group, suspension, full name, group list and description
                // come from the dialog.
                final UserAccountInfo newAccount = AGlobal.getAuthenticationProvider().createNewAccountInfoObject(userAccount.userId,
                        userAccount.userName, null, userSetupDialog.groupId, userSetupDialog.suspended, null, userSetupDialog.fullName, userSetupDialog.groupIds,
                        userSetupDialog.description);

                AGlobal.getAuthenticationProvider().updateUserDetails(newAccount);
                // Reloads so the table shows the saved values. The method does not restore the
                // selection.
                userTableModel.load();
            } catch (final AuthenticationMethodNotSupportedException me) {
                // A provider that cannot update details reports this as a formatted message with
                // one argument from the string table. The exception is also logged as a warning.
                final Object args[] = new Object[1];

                args[0] = strings[3];
                ErrorReport.write(MessageFormat.format(SetupDialog.getResource().getString(strings[2]), args),
                        SetupDialog.getResource().getString(strings[1]), AGlobal.getFrame());
                MiroriaLogger.log(Level.WARNING, strings[0], me);
            } catch (final Exception all) {
                ErrorReport.process(all, "");
            }
        }
        return selectedRow;
    }

    /**
     * Add a new user.
     */
    void addUser() {
        // Find the enclosing frame.
        Component anchor = getParent();
        while (anchor != null && !(anchor instanceof Frame)) {
            anchor = anchor.getParent();
        }
        // Allows up to three dialog rounds: attempts takes the values 0, 1 and 2 before the test
        // fails. Only a DuplicateUserException leads to another round; every other path breaks
        // out.
        int attempts = 0;

        error:
        while (attempts++ < 3) {
            try {
                // A fresh dialog is built each round, so no values carry over from a rejected
                // attempt.
                final UserAccountDialog userSetupDialog = new UserAccountDialog((Frame) anchor, groupNames, false);
                userSetupDialog.setVisible(true);

                // Cancel or an empty name skips saving, and the break after this block ends the
                // loop.
                if ((userSetupDialog.isCancelled() == false) && (userSetupDialog.userName.length() > 0)) {
                    final Password passwordEncrypter = new Password();
                    // The password is encrypted before the account object is built. A null result
                    // stops the add with a message and no retry.
                    final byte[] encryptedPassword = passwordEncrypter.encrypt(userSetupDialog.password);

                    if (encryptedPassword == null) {
                        JOptionPane.showMessageDialog(this, SetupDialog.getResource().getString(strings[5]));
                        break error;
                    }

                    // The new id comes from IdGen, keyed by a string-table entry. Suspended is
                    // false, and the date is now, converted to java.sql.Date from the current
                    // millisecond time.
                    final UserAccountInfo newAccount = AGlobal.getAuthenticationProvider().createNewAccountInfoObject(IdGen.getNextId(strings[4]),
                            userSetupDialog.userName, encryptedPassword, userSetupDialog.groupId, false, new Date((new java.util.Date()).getTime()),
                            userSetupDialog.fullName, userSetupDialog.groupIds, userSetupDialog.description);

                    // If the provider throws DuplicateUserException here, the reload and the break
                    // are both skipped, and control goes to the retry handler.
                    AGlobal.getAuthenticationProvider().addNewAuthSystemUser(newAccount);
                    ((UserTableModel) userTable.getModel()).load();
                }
                break error;
            } catch (final DuplicateUserException ex) {
                // Reports the duplicate and lets the while loop open a new dialog, unless all
                // three rounds are used up.
                ErrorReport.write(SetupDialog.getResource().getString(strings[7]),
                        SetupDialog.getResource().getString(strings[6]));
            } catch (final Exception e) {
                // Any other failure is printed to standard error, reported with a string-table
                // context, and ends the loop.
                e.printStackTrace();
                ErrorReport.process(e, strings[8]);
                break error;
            }
        }
    }

    /**
     * Delete the selected user.
     */
    int deleteSelectedUser() {
        // Returns -1 when nothing is selected, and -1 on any refusal or error. Otherwise it
        // returns the model row, also when the user answers no.
        int selectedRow = userTable.getSelectedRow();

        if (selectedRow < 0) {
            return selectedRow;
        }

        selectedRow = userTable.convertRowIndexToModel(selectedRow);

        final UserTableModel userTableModel = (UserTableModel) userTable.getModel();
        final UserAccountRecord userAccount = userTableModel.get(selectedRow);

        // The currently logged on user cannot be deleted.
        if (userAccount.userName.equalsIgnoreCase(AGlobal.getCurrentUser().getUserName())) {
            if (AGlobal.getFrame() != null) {
                JOptionPane.showMessageDialog(this, SetupDialog.getResource().getString(strings[29]), strings[27],
                        JOptionPane.ERROR_MESSAGE);
            }
            return -1;
        }

        try {
            // Accounts in group 1 get two extra checks before confirmation. Accounts in other
            // groups go straight to the confirmation dialog.
            if (userAccount.userGroup == 1) {
                // With at most one such user, only a suspended one can be deleted.
                if ((UserAccountDialog.countGroupUsers() <= 1) && (userAccount.suspended == false)) {
                    if (AGlobal.getFrame() != null) {
                        JOptionPane.showMessageDialog(this, strings[28],
                                strings[27], JOptionPane.ERROR_MESSAGE);
                    }
                    return -1;
                }

                // Only a user of group 1 may delete a user of group 1.
                if (AGlobal.getCurrentUser().getUserGroup() != 1) {
                    if (AGlobal.getFrame() != null) {
                        JOptionPane.showMessageDialog(this, SetupDialog.getResource().getString(strings[25]),
                                strings[27], JOptionPane.ERROR_MESSAGE);
                    }
                    return -1;
                }
            }

            // Only YES_OPTION deletes. A no answer, a closed dialog or a missing frame leaves the
            // account in place and still returns the model row.
            final int confirmation = confirmDelete(userAccount);

            if (confirmation == JOptionPane.YES_OPTION) {
                // Deletes by id, then reloads so that the removed row disappears from the table.
                AGlobal.getAuthenticationProvider().deleteUser(userAccount.userId);
                userTableModel.load();
            }
        } catch (final AuthenticationMethodNotSupportedException me) {
            // Same reporting as in editSelectedUser, with a different string-table argument. The
            // return value is forced to -1.
            final Object args[] = new Object[1];

            args[0] = strings[26];
            ErrorReport.write(MessageFormat.format(SetupDialog.getResource().getString(strings[2]), args),
                    SetupDialog.getResource().getString(strings[1]), AGlobal.getFrame());
            MiroriaLogger.log(Level.WARNING, strings[0], me);
            selectedRow = -1;
        } catch (final Exception e) {
            ErrorReport.process(e, "");
            selectedRow = -1;
        }
        return selectedRow;
    }

    /**
     * Confirm deletion of a user.
     */
    protected int confirmDelete(final UserAccountRecord userAccount) {
        final Object args[] = new Object[1];

        // The user name is the single argument of the message pattern.
        args[0] = userAccount.userName;

        // Without a frame no dialog is shown and the answer is no.
        int answer = JOptionPane.NO_OPTION;
        if (AGlobal.getFrame() != null) {
            answer = JOptionPane.showConfirmDialog(this, MessageFormat.format(SetupDialog.getResource().getString(strings[30]), args),
                    strings[27], JOptionPane.YES_NO_OPTION);
        }
        return answer;
    }

    /**
     * Change the password for the selected user.
     */
    void changeSelectedPassword() {
        final UserTableModel userTableModel = (UserTableModel) userTable.getModel();
        int selectedRow = userTable.getSelectedRow();

        // With no selection, nothing happens and no message is shown.
        if (selectedRow < 0) {
            return;
        }

        selectedRow = userTable.convertRowIndexToModel(selectedRow);

        final UserAccountRecord userAccount = userTableModel.get(selectedRow);

        // Reloads only when changePassword2 reports a change. An AuthenticationException from the
        // reload is reported; other exceptions propagate.
        if (changePassword2(userAccount)) {
            try {
                userTableModel.load();
            } catch (final AuthenticationException ae) {
                ErrorReport.process(ae);
            }
        }
    }

    /**
     * Change the password of a user.
     *
     * @param userAccount record to be updated
     * @return true if password was changed
     */
    protected boolean changePassword2(final UserAccountRecord userAccount) {
        // A property gives the minimum number of days between password changes. A value of zero or
        // less turns this check off.
        final int passwordLifespan = AProperties.getInt(strings[11]);

        if (passwordLifespan > 0) {
            final Calendar now = Calendar.getInstance();
            // The difference is taken in Calendar.DATE units and made positive with Math.abs.
            // Example: a lifespan of 7 and a difference of 3 gives age 3, which is below 7, so the
            // message shows 4 and the method returns false.
            final int age = Math.abs(DateDiff.getDiff(Calendar.DATE, userAccount.passwordLastChanged, now.getTime()));

            if (age < passwordLifespan) {
                final Object args[] = new Object[1];

                args[0] = Integer.valueOf(passwordLifespan - age).toString();
                JOptionPane.showMessageDialog(this, MessageFormat.format(SetupDialog.getResource().getString(strings[9]), args));
                return false;
            }
        }

        // This dialog is owned by the global frame, not by the enclosing frame that the edit and
        // add actions search for.
        final PasswordSetupDialog passwordDialog = new PasswordSetupDialog(AGlobal.getFrame());

        // The dialog is pre-filled with the stored password and the user's group.
        passwordDialog.initialise(userAccount.userName, userAccount.userPassword, userAccount.userGroup);
        passwordDialog.setVisible(true);

        if ((passwordDialog.isCancelled() == false) && (passwordDialog.userName.length() > 0)) {
            try {
                // The account object keeps the id, name, stored password, group and suspension
                // from the record. The new password goes separately to changePassword as the
                // dialog's confirmed value.
                final UserAccountInfo newAccount = AGlobal.getAuthenticationProvider().createNewAccountInfoObject(userAccount.userId,
                        userAccount.userName, userAccount.userPassword, userAccount.userGroup, userAccount.suspended, null, userAccount.emailAddress, "", "");

                AGlobal.getAuthenticationProvider().changePassword(newAccount, passwordDialog.confirmedPassword);
                // This is the only path that returns true, and that result is what makes
                // changeSelectedPassword reload the table.
                return true;
            } catch (final AuthenticationMethodNotSupportedException me) {
                final Object args[] = new Object[1];

                args[0] = strings[13];
                ErrorReport.write(MessageFormat.format(SetupDialog.getResource().getString(strings[2]), args),
                        SetupDialog.getResource().getString(strings[1]), AGlobal.getFrame());
                MiroriaLogger.log(Level.WARNING, strings[0], me);
            } catch (final ExpiredPasswordException ex) {
                // Each expiry type picks its own message from ChangePassword's resources. The
                // method then falls through to return false.
                switch (ex.getType()) {
                    case PASSWORD_HAS_EXPIRED:
                        JOptionPane.showMessageDialog(this,
                                ChangePassword.getResource().getString(strings[10]));
                        break;
                    case PASSWORD_RESET_REQUIRED:
                        JOptionPane.showMessageDialog(this,
                                ChangePassword.getResource().getString(strings[12]));
                        break;
                    default:
                        JOptionPane.showMessageDialog(this,
                                ChangePassword.getResource().getString(strings[14]));
                        break;
                }
            } catch (final Exception all) {
                // Any other failure shows the same message key that addUser uses when encryption
                // returns null.
                JOptionPane.showMessageDialog(this, SetupDialog.getResource().getString(strings[5]));
                return false;
            }
        }

        return false;
    }

    /**
     * Holds 31 text entries, indexed by the literal numbers used throughout the class. The static
     * initialiser below fills it once, and it completes before any constructor can run.
     */
    private static final String[] strings;

    static {
        // values has 31 slots. Together, target, index and state walk through it from slot 0 to
        // slot 30.
        String[] values = new String[31];
        String[] target = values;
        int index = 0;
        String encoded = "";
        // State -1 selects the default case first, which fills slot 0. Each later case n fills
        // slot n+1, and case 29 fills slot 30 and publishes the array.
        int state = -1;
        outer:
        while (true) {
            // Each pass of the outer loop takes the current encoded text as a char array and
            // transforms that array in place.
            int currentState = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int position = 0;
            int limit = length;
            char[] buffer = chars;
            int skipDecode;
            // A one-character text is transformed at once. A longer text goes to the length check
            // first and then alternates between transforming one character and checking again.
            if (length == 1) {
                skipDecode = 0;
            } else {
                skipDecode = 1;
            }
            while (true) {
                if (skipDecode == 0) {
                    char[] work = buffer;
                    int at = position;
                    while (true) {
                        char c = work[at];
                        char key;
                        // The key is chosen by position mod 5 from five fixed characters. Position
                        // 7 uses the third key, and position 10 uses the first key again.
                        switch (position % 5) {
                        case 0:
                            key = 's';
                            break;
                        case 1:
                            key = '\004';
                            break;
                        case 2:
                            key = 'M';
                            break;
                        case 3:
                            key = '8';
                            break;
                        default:
                            key = 'o';
                            break;
                        }
                        // XOR with the key replaces the character in the shared buffer, so the
                        // finished buffer becomes the string.
                        work[at] = (char) (c ^ key);
                        position++;
                        // This always exits after one character, because the code reaches this
                        // point only when limit is greater than position, so limit is never zero.
                        if (limit != 0) {
                            break;
                        }
                        work = buffer;
                        at = limit;
                    }
                    skipDecode = 1;
                    continue;
                }
                // Once every character has been transformed, the text is stored in the current
                // slot, and the switch sets up the next slot.
                if (limit <= position) {
                    // intern returns the canonical String instance for this text.
                    String string = new String(buffer).intern();
                    switch (currentState) {
                    case 0:
                        target[index] = string;
                        target = values;
                        index = 2;
                        encoded = "";
                        state = 1;
                        continue outer;
                    case 1:
                        target[index] = string;
                        target = values;
                        index = 3;
                        encoded = "";
                        state = 2;
                        continue outer;
                    case 2:
                        target[index] = string;
                        target = values;
                        index = 4;
                        encoded = "";
                        state = 3;
                        continue outer;
                    case 3:
                        target[index] = string;
                        target = values;
                        index = 5;
                        encoded = "";
                        state = 4;
                        continue outer;
                    case 4:
                        target[index] = string;
                        target = values;
                        index = 6;
                        encoded = "";
                        state = 5;
                        continue outer;
                    case 5:
                        target[index] = string;
                        target = values;
                        index = 7;
                        encoded = "";
                        state = 6;
                        continue outer;
                    case 6:
                        target[index] = string;
                        target = values;
                        index = 8;
                        encoded = "";
                        state = 7;
                        continue outer;
                    case 7:
                        target[index] = string;
                        target = values;
                        index = 9;
                        encoded = "";
                        state = 8;
                        continue outer;
                    case 8:
                        target[index] = string;
                        target = values;
                        index = 10;
                        encoded = "";
                        state = 9;
                        continue outer;
                    case 9:
                        target[index] = string;
                        target = values;
                        index = 11;
                        encoded = "";
                        state = 10;
                        continue outer;
                    case 10:
                        target[index] = string;
                        target = values;
                        index = 12;
                        encoded = "";
                        state = 11;
                        continue outer;
                    case 11:
                        target[index] = string;
                        target = values;
                        index = 13;
                        encoded = "";
                        state = 12;
                        continue outer;
                    case 12:
                        target[index] = string;
                        target = values;
                        index = 14;
                        encoded = "";
                        state = 13;
                        continue outer;
                    case 13:
                        target[index] = string;
                        target = values;
                        index = 15;
                        encoded = "";
                        state = 14;
                        continue outer;
                    case 14:
                        target[index] = string;
                        target = values;
                        index = 16;
                        encoded = "";
                        state = 15;
                        continue outer;
                    case 15:
                        target[index] = string;
                        target = values;
                        index = 17;
                        encoded = "";
                        state = 16;
                        continue outer;
                    case 16:
                        target[index] = string;
                        target = values;
                        index = 18;
                        encoded = "";
                        state = 17;
                        continue outer;
                    case 17:
                        target[index] = string;
                        target = values;
                        index = 19;
                        encoded = "";
                        state = 18;
                        continue outer;
                    case 18:
                        target[index] = string;
                        target = values;
                        index = 20;
                        encoded = "";
                        state = 19;
                        continue outer;
                    case 19:
                        target[index] = string;
                        target = values;
                        index = 21;
                        encoded = "";
                        state = 20;
                        continue outer;
                    case 20:
                        target[index] = string;
                        target = values;
                        index = 22;
                        encoded = "";
                        state = 21;
                        continue outer;
                    case 21:
                        target[index] = string;
                        target = values;
                        index = 23;
                        encoded = "";
                        state = 22;
                        continue outer;
                    case 22:
                        target[index] = string;
                        target = values;
                        index = 24;
                        encoded = "";
                        state = 23;
                        continue outer;
                    case 23:
                        target[index] = string;
                        target = values;
                        index = 25;
                        encoded = "";
                        state = 24;
                        continue outer;
                    case 24:
                        target[index] = string;
                        target = values;
                        index = 26;
                        encoded = "";
                        state = 25;
                        continue outer;
                    case 25:
                        target[index] = string;
                        target = values;
                        index = 27;
                        encoded = "";
                        state = 26;
                        continue outer;
                    case 26:
                        target[index] = string;
                        target = values;
                        index = 28;
                        encoded = "";
                        state = 27;
                        continue outer;
                    case 27:
                        target[index] = string;
                        target = values;
                        index = 29;
                        encoded = "";
                        state = 28;
                        continue outer;
                    case 28:
                        target[index] = string;
                        target = values;
                        index = 30;
                        encoded = "";
                        state = 29;
                        continue outer;
                    case 29:
                        target[index] = string;
                        // The static final field is assigned only here, after slot 30 is filled,
                        // and the loop ends.
                        strings = values;
                        break outer;
                    default:
                        target[index] = string;
                        target = values;
                        index = 1;
                        encoded = "";
                        state = 0;
                        continue outer;
                    }
                }
                // More characters remain, so the next pass transforms one more.
                skipDecode = 0;
            }
        }
    }
}
