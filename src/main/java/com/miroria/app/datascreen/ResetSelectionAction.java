package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ResetSelectionAction is an ActionListener that resets the form.
 * 
 * When it is activated the period and ultrasound parameters are reset.
 */
class ResetSelectionAction implements ActionListener 
{
    
    /** The dialog that owns the action. */
    final DueDateDialog dueDateDialog;
    
    /**
     *  Construct the reset selection listener.
     * @param dueDateDialog the due date dialog that the listener is
     * attached to.
     */
    ResetSelectionAction(DueDateDialog dueDateDialog) 
    {
        this.dueDateDialog = dueDateDialog;
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override //ActionListener
    public void actionPerformed(ActionEvent e) 
    {
        for (ChartInputPanel row: dueDateDialog.rows) row.reset();
        if (dueDateDialog.periodCheckBox != null) 
        {
            dueDateDialog.periodCheckBox.setSelected(false);
        }
        if (dueDateDialog.ultrasoundCheckBox != null) 
        {
            dueDateDialog.ultrasoundCheckBox.setSelected(false);
        }
        dueDateDialog.weeksDaysCheckBox.setSelected(false);
        dueDateDialog.updateResult();
    }
    
}
