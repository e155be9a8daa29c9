/*
 * Action listener that builds an account record for the current user, bound to the user list
 * panel, and hands it to that panel's changePassword2 for editing.
 */
package com.miroria.app.setup;

import com.miroria.api.utils.AGlobal;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreateUserListener implements ActionListener {
    final UserListPanel userListPanel;
    final ActionButtonPanel actionPanel;

    CreateUserListener(ActionButtonPanel actionPanel, UserListPanel userListPanel) {
        this.actionPanel = actionPanel;
        this.userListPanel = userListPanel;
    }

    public void actionPerformed(ActionEvent e) {
        UserAccountRecord accountRecord = new UserAccountRecord(userListPanel, AGlobal.getCurrentUser());
        userListPanel.changePassword2(accountRecord);
    }
}
