/*
 * Adapts a GroupAccessDialog to the GroupData interface so the authentication provider can read
 * the name, comment and permissions entered in the dialog; each getter reads the dialog field when
 * it is called, so it returns the dialog's current values.
 */
package com.miroria.app.setup;

import com.miroria.api.framework.accesscontrol.GroupData;

class DialogGroupData implements GroupData
{
    final GroupAccessDialog dialog;
    final GroupManagerPanel panel;
    
    DialogGroupData(GroupManagerPanel groupManagerPanel, GroupAccessDialog groupDialog)
    {
        panel = groupManagerPanel;
        dialog = groupDialog;
    }
    
    @Override
    public String getGroupComment()
    {
        return dialog.groupDescription;
    }
    
    @Override
    public String getGroupName()
    {
        return dialog.groupName;
    }
    
    @Override
    public String getGroupPermissions()
    {
        return dialog.permissionsXml;
    }
}
