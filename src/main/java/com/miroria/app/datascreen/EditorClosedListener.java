package com.miroria.app.datascreen;

import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * This is called when the editor frame is closed.
 * If the editor saved, the table is refreshed, then the
 * data frame is selected and brought to the front again.
 */
class EditorClosedListener extends InternalFrameAdapter {
    final TableField table;
    final JDesktopPane desktopPane;
    final DataFrame editor;
    final DataTableModel model;
    final int mode;
    final DataFrame parent;

    EditorClosedListener(TableField table, JDesktopPane desktopPane, DataFrame editor,
            DataTableModel model, int mode, DataFrame parent) {
        this.table = table;
        this.desktopPane = desktopPane;
        this.editor = editor;
        this.model = model;
        this.mode = mode;
        this.parent = parent;
    }

    @Override
    public void internalFrameClosed(InternalFrameEvent ev) //called when the edit frame closes
    {
        boolean b = DataFrame.bypassFlag;
        table.dialogOpen = false;
        desktopPane.repaint();

        if (!b) {
            if (editor.isSaved()) {
                int id = table.screen.getFrame().getRecordTree().getCurrentRecordId(model.defaultRecordName);

                if (mode == 0) {
                    if (id > 0) table.updateRow(id);
                    else model.fillTable(table.getName());
                } else model.update(table.getName(), table.selectedRow, id);

                table.screen.CheckAll(table);
            }
        }

        try {
            if (!b) parent.setSelected(true); //select it again !!
            else editor.setSelected(true);
        } catch (PropertyVetoException e) {
        }

        parent.moveToFront(); //bring the dataframe to the front again
        table.setRowSelectionAllowed(true); //allow selection again !!
        table.setRowSelectionInterval(table.selectedRow, table.selectedRow);
    }
}
