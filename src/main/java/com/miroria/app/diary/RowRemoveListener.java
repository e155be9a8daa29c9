package com.miroria.app.diary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RowRemoveListener implements ActionListener
{
    final ButtonIconCellEditor e;
    final DiarySetup this$0;

    RowRemoveListener(DiarySetup setup, ButtonIconCellEditor buttoniconcelleditor)
    {
        this.this$0 = setup;
        e = buttoniconcelleditor;
    }

    public void actionPerformed(ActionEvent epsilon)
    {
        DiarySetup.IntervalTableModel tableModel = (DiarySetup.IntervalTableModel)this.this$0.detailTable.getModel();
        int selop = e.getLastClickedRow();
        this.this$0.detailTable.getColumnModel().getColumn(4).getCellEditor().stopCellEditing();
        tableModel.removeRow(selop);
    }
}
