/*
 * Shows a table as active while it holds permanent focus and as inactive once it loses focus. On
 * gain it shows the screen's focus rectangle, reselects the stored row, whitens the background and
 * sends the row index to the frame's record tree. On loss it clears all row selection and restores
 * the shared table background.
 */
package com.miroria.app.datascreen;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Focus listener for tables. Sets the selection rectangle visible and selects
 * the current record.
 */
class TableFocusHandler extends FocusAdapter 
{
    
    /** The owning table. */
    final TableField table;
    
    /**
     * Construct the focus listener.
     * @param table the table that the focus listener is attached to
     */
    TableFocusHandler(TableField table) 
    {
        this.table = table;
    }
    
    @Override //FocusAdapter
    public void focusGained(FocusEvent focusEvent)
    {
        // Temporary focus gains and events from other components leave the table unchanged.
        if (!focusEvent.isTemporary() && focusEvent.getSource() == table) 
        {

			if (table.screen == null)
			{
				return;
			}
			
            table.screen.setRectVisible(table.getParent());
            
            table.setRowSelectionAllowed(true);
            // This guard keeps setRowSelectionInterval from running on an empty table, where the
            // stored row would be out of range.
            if (table.getRowCount() > 0) 
            {
                table.setRowSelectionInterval(table.selectedRow, table.selectedRow);
            }
            
            table.setBackground(Color.white);
            table.repaint();
            
            if (table.rowIndex < 0)
            {
                return;
            }
            
            if (table.screen == null || table.screen.getFrame() == null || table.screen.getFrame().getRecordTree() == null) 
            {
                return;
            }
            
            String name;
            int pos;
    
			name = table.getName();
			pos = name.indexOf('.');
			// Only the part of the name before the first dot is sent, so "orders.items" sends
			// "orders"; a name with no dot, or one that starts with a dot, sends nothing.
			if (pos > 0) 
			{
				table.screen.getFrame().getRecordTree().setCurrentRecord(name.substring(0, pos), table.rowIndex);
			}
    	}
    }
    
    @Override //FocusAdapter
    public void focusLost(FocusEvent focusEvent)
    {
        if (focusEvent.getSource() == table)
        {
            if (table.getRowCount() > 0) 
            {
                table.removeRowSelectionInterval(0, table.getRowCount() - 1);
         	}
            
            table.setRowSelectionAllowed(false);
            table.setBackground(DataScreenPanel.tableBackground);
            table.repaint();
        }
    }
}
