/*
 * Handles an action from a button cell editor. Unless the editor's owning TableField is busy, it
 * stops the current edit and then asks the editor's table to open its editor.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CellEditorActionListener implements ActionListener {
    final TableField field;
    final ButtonCellEditor editor;

    CellEditorActionListener(ButtonCellEditor editor, TableField field) {
        this.editor = editor;
        this.field = field;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        boolean skip = DataFrame.skipFlag;
        TableField table = editor.outer;
        if (!skip) {
            // While the owning table is busy the action is ignored: no edit is stopped and no
            // editor is opened.
            if (!table.busy) {
                editor.fireEditingStopped();
                table = editor.table;
            } else {
                return;
            }
        }
        if (!skip) {
            // If the editor has no table, it returns after stopping the edit, without opening
            // anything.
            if (table != null) {
                table = editor.table;
            } else {
                return;
            }
        }
        table.openEditor();
    }
}
