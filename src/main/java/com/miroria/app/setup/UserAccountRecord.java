/*
 * Holds one user's account data in package-visible fields, copied from a UserAccountInfo when the
 * record is built, together with the UserListPanel that owns the record. The values are read once
 * in the constructor, so they show the account as it was at that moment. The fields are not final,
 * so other code in the package can change them afterwards.
 */
package com.miroria.app.setup;

import com.miroria.api.framework.accesscontrol.UserAccountInfo;

import java.util.Date;

class UserAccountRecord
{
    int            userId;
    String         userName;
    byte[]         userPassword;
    int            userGroup;
    String         departments;
    String         emailAddress;
    String         comments;
    boolean        suspended;
    Date           passwordLastChanged; 
    final UserListPanel panel;

    
    public UserAccountRecord(UserListPanel userListPanel, UserAccountInfo userAccountInfo)
    {
        super();
        panel = userListPanel;
        userId = userAccountInfo.getUserId();
        userName = userAccountInfo.getUserName();
        userPassword = userAccountInfo.getUserPwd();
        userGroup = userAccountInfo.getUserGroup();
        departments = userAccountInfo.getDepartments();
        emailAddress = userAccountInfo.getEmailAddress();
        suspended = userAccountInfo.isSuspended();
        passwordLastChanged = userAccountInfo.getPasswordLastChangedDate();
        comments = userAccountInfo.getComments();
    }
}
