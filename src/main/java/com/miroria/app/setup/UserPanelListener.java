/*
 * Sends action events from the user list panel's edit, add, delete and password buttons to the
 * matching UserListPanel method, finding the button by comparing the event source with each button
 * field by identity. An event from any other source is ignored.
 */
package com.miroria.app.setup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UserPanelListener implements ActionListener
{
    final UserListPanel panel;
    
    UserPanelListener(UserListPanel userListPanel)
    {
        panel = userListPanel;
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        if( source == panel.editButton ) 
        {
            //edit selected user 
            panel.editSelectedUser();
        }
        else if( source == panel.addButton )
        {
            //create a new user
            panel.addUser();
        }
        else if( source == panel.deleteButton )
        {
            //delete selected user
            panel.deleteSelectedUser();
        }
        else if( source == panel.passwordButton )
        {
            //change password of selected user
            panel.changeSelectedPassword();
        }
    }
}
