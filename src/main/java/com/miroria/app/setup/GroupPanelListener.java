/*
 * Sends clicks on the group manager panel's edit, add and delete buttons to editGroup, addGroup
 * and deleteGroup2, matching the event source by identity. Events from any other source are
 * ignored, and the row index returned by editGroup is discarded.
 */
package com.miroria.app.setup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GroupPanelListener implements ActionListener
{
    final GroupManagerPanel panel;
    
    GroupPanelListener(GroupManagerPanel groupManagerPanel)
    {
        panel = groupManagerPanel;
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();
        if( source == panel.editButton )
        {
            //edit group
            panel.editGroup();
        }
        else if( source == panel.addButton )
        {
            //add group
            panel.addGroup();
        }
        else if( source == panel.deleteButton )
        {
            //delete group
            panel.deleteGroup2();
        }
    }
}
