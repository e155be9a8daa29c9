package com.miroria.app.datascreen;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * This listener handles keystrokes made with the focus
 * on the table. It moves the focus out of the table with
 * tab, enter and the arrow keys at the table's edges.
 */
class TableKeyListener extends KeyAdapter {
    final TableField table;

    TableKeyListener(TableField table) {
        this.table = table;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        final boolean byp = DataFrame.bypassFlag;
        if (e.getSource() == table) {
            if (!byp && e.getKeyCode() == KeyEvent.VK_TAB) //comes from table
            {
                if (!e.isShiftDown()) //Tab goes to next field
                {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(table);
                    if (byp) KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent(table);
                } else KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent(table);
                e.consume();
                return;
            }

            if (!byp && e.getKeyCode() == KeyEvent.VK_DOWN) //comes from table
            {
                int rs = table.getSelectedRow(); //Row selected
                if (!byp) {
                    if (rs == table.getRowCount() - 1) //last row -> next field
                    {
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(table);
                        e.consume();
                    }
                } else e.consume();
                return;
            }

            if (!byp && e.getKeyCode() == KeyEvent.VK_UP) //comes from table
            {
                if (table.getSelectedRow() != 0) return;
                KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent(table);
                e.consume();
                return;
            }

            if (!byp && e.getKeyCode() == KeyEvent.VK_ENTER) //comes from table
            {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(table);
                e.consume();
                return;
            }

            //space key -> opens editor
            if (!byp && e.getKeyCode() == KeyEvent.VK_SPACE) {
                if (!byp) {
                    if (table.getSelectedRow() < 0) return;
                    table.selectedRow = table.getSelectedRow();
                }
                table.openEditor();
                return;
            }

            //delete key -> remove the selected row
            if (!byp && e.getKeyCode() == KeyEvent.VK_DELETE) {
                int rs = table.getSelectedRow();
                if (rs >= 0) table.model.removeRow(rs, table.getName());
                return;
            }

            //F2 -> summary
            if (!byp && e.getKeyCode() == KeyEvent.VK_F2) table.screen.getFrame().setSummary();
        }
    }
}
