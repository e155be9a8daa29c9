/*
 * Action listener for a row's remove button. It ends editing in column 4 of DiarySetup's detail
 * table, then removes the row last clicked in the ButtonIconCellEditor from the interval table
 * model.
 */
package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RowRemoveListener implements ActionListener
{
    final ButtonIconCellEditor e;
    final DiarySetup setup;

    RowRemoveListener(DiarySetup setup, ButtonIconCellEditor buttoniconcelleditor)
    {
        this.setup = setup;
        e = buttoniconcelleditor;
    }

    public void actionPerformed(ActionEvent epsilon)
    {
        DiarySetup.IntervalTableModel tableModel = (DiarySetup.IntervalTableModel)this.setup.detailTable.getModel();
        // The row index is read before editing is stopped, so it is the row whose button was
        // clicked.
        int selop = e.getLastClickedRow();
        this.setup.detailTable.getColumnModel().getColumn(4).getCellEditor().stopCellEditing();
        tableModel.removeRow(selop);
    }
}
