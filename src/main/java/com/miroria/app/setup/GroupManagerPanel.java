/*
 * Shows the authentication provider's groups in a sortable, single-selection table, with edit, add
 * and delete buttons in a panel beside it. One GroupPanelListener sends each button click to
 * editGroup, addGroup or deleteGroup2. Each of these calls the provider from AGlobal and then
 * reloads the GroupTableModel so the table matches the stored groups. The table is filled only
 * when the panel is made visible. Because the rows can be sorted, each selected view row is
 * converted to a model row before the model is read. Provider errors are reported through
 * ErrorReport and logged, and a constraint violation on add or edit reopens the dialog.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.ATable;
import com.miroria.api.framework.accesscontrol.AuthenticationMethodNotSupportedException;
import com.miroria.api.framework.accesscontrol.ConstraintViolationException;
import com.miroria.api.framework.accesscontrol.GroupDataEx;
import com.miroria.api.help.AHelp;
import com.miroria.api.setup.authentication.GroupDataImpl;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.StackLayout;

import java.awt.BorderLayout;
import java.text.MessageFormat;
import java.util.logging.Level;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/**
 *  This panel appears on the Setup dialog and manages group information
 * 
 */
class GroupManagerPanel extends JPanel
{
    /**
     * The constructor replaces this table's model with a GroupTableModel, and every method here
     * casts the model back to that type.
     */
    ATable groupTable = new ATable();
    JPanel buttonPanel = new JPanel();
    /**
     * GroupPanelListener compares event sources with these button fields by identity, so the
     * fields must keep the same instances that have the listener attached.
     */
    AButton editButton = new AButton();
    AButton addButton = new AButton();
    AButton deleteButton = new AButton();
    
    public GroupManagerPanel()
    {
        // The overridden setVisible loads data only for true, so this call reads no data and does
        // not touch the table model.
        setVisible(false);
        AHelp.setHelpId(this, lookupStrings[5]);
        
        //set the layout
        setLayout( new BorderLayout(0,0) );

        //set the group table in a scroll pane
        JScrollPane scrollPane = new JScrollPane( groupTable );
        // With BorderLayout, add(String, Component) uses the string as the region constraint, so
        // table entries 3 and 6 decide where the scroll pane and the button panel go.
        add( lookupStrings[3], scrollPane );
        
        //set the button panel
        buttonPanel.setLayout( new StackLayout(4) );
        add( lookupStrings[6], buttonPanel );
        // The order of these adds sets the order of the buttons in the button panel.
        buttonPanel.add( editButton );
        buttonPanel.add( addButton );
        buttonPanel.add( deleteButton );
        
        //set the alignment
        editButton.setHorizontalAlignment( SwingConstants.LEFT );
        addButton.setHorizontalAlignment( SwingConstants.LEFT );
        deleteButton.setHorizontalAlignment( SwingConstants.LEFT );
        
        //initialize the buttons.
        editButton.setText( SetupDialog.getResource().getString( lookupStrings[0] ) );
        // The edit and delete buttons each take their text and mnemonic from the same key, while
        // the add button uses key 2 for text and key 4 for the mnemonic.
        editButton.setMnemonic( SetupDialog.getResource().getMnemonic( lookupStrings[0] ));
        addButton.setText( SetupDialog.getResource().getString( lookupStrings[2] ) );
        addButton.setMnemonic( SetupDialog.getResource().getMnemonic( lookupStrings[4] ));
        deleteButton.setText( SetupDialog.getResource().getString( lookupStrings[1] ) );
        deleteButton.setMnemonic( SetupDialog.getResource().getMnemonic( lookupStrings[1] ));
        
        //set the selection behavior
        DefaultListSelectionModel listSelectionModel = new DefaultListSelectionModel();
        // Single selection makes getSelectedRow name the one group that edit and delete act on.
        listSelectionModel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        groupTable.setSelectionModel( listSelectionModel );
        groupTable.setColumnSelectionAllowed(false);
        groupTable.setCellSelectionEnabled(false);
        groupTable.setModel( new GroupTableModel() );
        groupTable.setRowSelectionAllowed(true);
        groupTable.setShowVerticalLines(false);
        // With a row sorter, the view order can differ from the model order, so editGroup and
        // deleteGroup2 call convertRowIndexToModel before reading the model.
        groupTable.setAutoCreateRowSorter(true);
        
        //add action listener
        GroupPanelListener listener = new GroupPanelListener(this);
        editButton.addActionListener( listener );
        addButton.addActionListener( listener );
        deleteButton.addActionListener( listener );
    }

    /**
     * @see java.awt.Component#setVisible(boolean)
     */
    @Override
    public void setVisible( boolean aFlag )
    {
        super.setVisible( aFlag );
        //if just displayed, load the data
        if( aFlag )
        {
            // The model is reloaded from the provider each time the panel becomes visible, so
            // changes made elsewhere show on every display. Any failure goes to ErrorReport
            // instead of leaving setVisible as an exception.
            try
            {
                //load the data
                GroupTableModel groupTableModel = (GroupTableModel)groupTable.getModel();
                groupTableModel.load();
                
                groupTable.setOrientation();
                // The first row is selected only when rows exist, because setRowSelectionInterval
                // throws on an empty table.
                if( groupTableModel.getRowCount() > 0 )
                {
                    groupTable.setRowSelectionInterval( 0, 0 );
                }
            } 
            catch( Exception se )
            {
                ErrorReport.process( se, "" );
            }
        }
    }
    
    /**
     * Open edit group dialog, change it, and update group 
     * @return -1 if no group was selected, else the model index of the selected row
     */
    int editGroup()
    {
        //groupDialog to edit a group
        GroupAccessDialog groupDialog = new GroupAccessDialog(AGlobal.getFrame());
        //get selected group
        GroupTableModel groupModel = (GroupTableModel)groupTable.getModel();
        // A negative index means no row is selected. The dialog built above is then dropped
        // without being shown.
        int rowIdx = groupTable.getSelectedRow();
        if( rowIdx < 0 )
        {
            //no group selected 
            return -1;
        }
        // From here rowIdx is a model index; for example, view row 0 may map to model row 3 when
        // the table is sorted. This model index is also the one the method reselects after reload
        // and returns.
        rowIdx = groupTable.convertRowIndexToModel(rowIdx);
        GroupDataEx groupData = groupModel.get( rowIdx );
        //load group data into dialog
        groupDialog.loadGroup( groupData.getGroupId(), groupData.getGroupName(), groupData.getGroupComment(), groupData.getGroupPermissions() );
        //show the dialog again after a duplicate name or while no name was entered and not cancelled
        boolean retry;
        // Each pass first clears retry, so the loop ends after a successful update, an
        // unsupported-method error or any other exception. It repeats only when a branch below
        // sets retry.
        do
        {
            retry = false;
            // Without a frame the dialog is not shown, and the values put in by loadGroup are used
            // as they stand.
            if( AGlobal.getFrame() != null )
            {
                //open groupDialog to edit group
                groupDialog.setVisible( true );
            }
            if( groupDialog.groupName.length() > 0 )
            {
                // The group id comes from the selected row, not from the dialog, so the update
                // targets the selected group even when its name was changed.
                GroupDataImpl data = new GroupDataImpl(groupData.getGroupId(),
                                                       groupDialog.groupName,
                                                       groupDialog.permissionsXml,
                                                       groupDialog.groupDescription);
                // The two specific catches must come before the general Exception catch. The
                // unsupported case reports and stops, while the constraint case reports and
                // reopens the dialog.
                try
                {
                    //update group   
                    AGlobal.getAuthenticationProvider().updateGroup( groupData.getGroupId(), data );
                    //refresh table data
                    groupModel.load();
                    //select same item again
                    groupTable.setRowSelectionInterval( rowIdx, rowIdx );
                }
                catch( AuthenticationMethodNotSupportedException kmnse )
                {
                    //update not supported
                    String[] msgArgs = new String[]{ lookupStrings[17] };
                    // The resource pattern from entry 10 is filled with the single argument in
                    // msgArgs, entry 17, and entry 9 gives the title.
                    ErrorReport.write(MessageFormat.format( SetupDialog.getResource().getString( lookupStrings[10] ), (Object[])msgArgs), 
                                      SetupDialog.getResource().getString( lookupStrings[9] ), 
                                      AGlobal.getFrame() );
                    MiroriaLogger.log( Level.WARNING, lookupStrings[11], kmnse );
                }
                catch( ConstraintViolationException ccve )
                {
                    //report error message
                    ErrorReport.write( SetupDialog.getResource().getString( lookupStrings[14] ),
                                       SetupDialog.getResource().getString( lookupStrings[16] ),
                                       AGlobal.getFrame() );
                    // Only the FINEST log gets the details of the violation, while the user sees
                    // the fixed message and title from entries 14 and 16.
                    MiroriaLogger.log( Level.FINEST, lookupStrings[15] + ccve.getMessage() );
                    //retry
                    retry = true;
                }
                catch( Exception e )
                {
                    ErrorReport.process( e, "" );
                }
            }
            else if( !groupDialog.isCancelled() )
            {
                //retry
                retry = true;
            }
        }
        while( retry );
        //return selected row
        return rowIdx;
    }
    
    /**
     * Add group
     */
    void addGroup()
    {
        //groupDialog to add a group
        GroupAccessDialog groupDialog = new GroupAccessDialog(AGlobal.getFrame());
        //show the dialog again after a duplicate name
        boolean retry;
        // Unlike editGroup, an empty name here ends the loop whether or not the dialog was
        // cancelled, and the dialog is shown even when there is no frame.
        do
        {
            retry = false;
            groupDialog.setVisible( true );
            if( groupDialog.groupName.length() > 0 )
            {
                // DialogGroupData gives the provider the dialog's current field values through its
                // getters instead of building a GroupDataImpl.
                try
                {
                    //add group   
                    AGlobal.getAuthenticationProvider().createNewGroup( new DialogGroupData(this, groupDialog) );
                    //refresh table data
                    GroupTableModel groupModel = (GroupTableModel)groupTable.getModel();
                    // The table is only reloaded; no row is selected after an add.
                    groupModel.load();
                }
                catch( AuthenticationMethodNotSupportedException kmnse )
                {
                    //add not supported
                    String[] msgArgs = new String[]{ lookupStrings[13] };
                    // This is the same report as in editGroup, with entry 13 as the argument
                    // filled into the pattern.
                    ErrorReport.write(MessageFormat.format( SetupDialog.getResource().getString( lookupStrings[10] ), (Object[])msgArgs), 
                                      SetupDialog.getResource().getString( lookupStrings[9] ), 
                                      AGlobal.getFrame() );
                    MiroriaLogger.log( Level.WARNING, lookupStrings[11], kmnse );
                }
                catch( ConstraintViolationException ccve )
                {
                    //report error message
                    ErrorReport.write( SetupDialog.getResource().getString( lookupStrings[14] ),
                                       SetupDialog.getResource().getString( lookupStrings[16] ),
                                       AGlobal.getFrame() );
                    // Setting retry shows the same dialog instance again.
                    MiroriaLogger.log( Level.FINEST, lookupStrings[15] + ccve.getMessage() );
                    //retry
                    retry = true;
                }
                catch( Exception e )
                {
                    ErrorReport.process( e, "" );
                }
            }
        }
        while( retry );
    }

    /**
     * Deletes the group in the selected row through the provider and returns at once when no row
     * is selected. A ConstraintViolationException is reported as the group still being in use: as
     * an error dialog when a frame exists, otherwise through ErrorReport at WARNING. Nothing is
     * retried here.
     */
    void deleteGroup2()
    {
        //delete a group, if it is not used in the user table
        
        //which group to delete
        int groupRowIndex = groupTable.getSelectedRow();
        if( groupRowIndex < 0 )
        {
            return;
        }
        // The view row is converted to a model row, as in editGroup, because the table may be
        // sorted.
        groupRowIndex = groupTable.convertRowIndexToModel( groupRowIndex );
        //get group id
        GroupTableModel groupModel = (GroupTableModel)groupTable.getModel();
        GroupDataEx groupData = groupModel.get( groupRowIndex );
    
        try
        {
            //delete group
            AGlobal.getAuthenticationProvider().deleteGroup( groupData.getGroupId() );
            //refresh table
            groupModel.load();
            // After the reload the first row is selected, whichever row was deleted.
            groupTable.setRowSelectionInterval( 0, 0 );
        }
        catch( AuthenticationMethodNotSupportedException kmnse )
        {
            //report delete not supported
            String[] msgArgs = new String[]{ lookupStrings[12] };
            // This is the same unsupported-method report as in editGroup, with entry 12 as the
            // argument.
            ErrorReport.write(MessageFormat.format( SetupDialog.getResource().getString( lookupStrings[10] ), (Object[])msgArgs), 
                              SetupDialog.getResource().getString( lookupStrings[9] ), 
                              AGlobal.getFrame() );
            MiroriaLogger.log( Level.WARNING, lookupStrings[11], kmnse );
        }
        catch( ConstraintViolationException ccve )
        {
            //report error message: the group is still in use
            if( AGlobal.getFrame() != null )
            {
                int messageType = JOptionPane.ERROR_MESSAGE;
                String dialogBoxMessage = SetupDialog.getResource().getString( lookupStrings[8] );
                String dialogBoxTitle = SetupDialog.getResource().getString( lookupStrings[7] );
                JOptionPane.showMessageDialog(this, dialogBoxMessage, dialogBoxTitle, messageType);
            }
            else
            {
                ErrorReport.write( SetupDialog.getResource().getString( lookupStrings[8] ), Level.WARNING );
            }
        }
        catch( Exception e )
        {
            ErrorReport.process( e, "" );
        }
    }
    
    static private final String[] lookupStrings;
    /**
     * Fills the table used throughout this class once at class initialization, with one entry per
     * element of the encoded array. Each character is XORed with one of five masks chosen by its
     * position modulo 5, then interned.
     */
    static
    {
        String[] encoded = new String[]{ "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        lookupStrings = new String[encoded.length];
        for( int arrayIndex = 0; arrayIndex < encoded.length; arrayIndex++ )
        {
            char[] chars = encoded[arrayIndex].toCharArray();
            for( int n = 0; n < chars.length; n++ )
            {
                switch( n % 5 )
                {
                    case 0:
                        chars[n] = (char)( chars[n] ^ 0x2e );
                        break;
                    case 1:
                        chars[n] = (char)( chars[n] ^ 0x43 );
                        break;
                    case 2:
                        chars[n] = (char)( chars[n] ^ 0x31 );
                        break;
                    case 3:
                        chars[n] = (char)( chars[n] ^ 0x6a );
                        break;
                    case 4:
                        chars[n] = (char)( chars[n] ^ 0x4b );
                        break;
                }
            }
            lookupStrings[arrayIndex] = new String( chars ).intern();
        }
    }
} // end of class GroupManagerPanel
