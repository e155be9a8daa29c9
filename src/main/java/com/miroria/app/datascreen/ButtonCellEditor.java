/*
 * Edits a table cell by showing a JButton in place of a text field. Each time editing starts, the
 * editor stores the TableField, the edited row and the cell value. getCellEditorValue hands back
 * that stored value unchanged. Clicks on the button go to a CellEditorActionListener, which is
 * given this editor and the table passed at construction.
 */
package com.miroria.app.datascreen;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 *
 * @exclude
 */
class ButtonCellEditor extends DefaultCellEditor {
    protected TableField table;
    protected JButton editorButton;
    protected Object value;

    final TableField outer;

    public ButtonCellEditor(TableField aTable,JTextField textField) {
        super(textField);
        this.outer=aTable;
        // The text field goes to DefaultCellEditor as its delegate but is never returned as the
        // editor component, and it is disabled here.
        textField.setEnabled(false);
        // The static initializer sets buttonText when the class is initialized, so it is ready
        // before any instance is built.
        editorButton = new JButton(buttonText);
        editorButton.addActionListener(new CellEditorActionListener(this,aTable));
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The cast needs the table to be a TableField; any other JTable throws a
        // ClassCastException here.
        this.table=(TableField)table;
        // The row is written into the table's selectedRow field before the button is shown.
        this.table.selectedRow=row;
        this.value = value;
        editorButton.setSelected(true);
        return editorButton;
    }

    public boolean isCellEditable(EventObject eventObject) {
        // Any event, including a single click, starts editing.
        return true;
    }

    public boolean stopCellEditing(){
        // The button's selected state is cleared before the superclass ends editing and notifies
        // listeners.
        editorButton.setSelected(false);
        return super.stopCellEditing();
    }

    protected void fireEditingStopped() {
        super.fireEditingStopped();
    }

    public Object getCellEditorValue() {
        return value;
    }

    private static final String buttonText;

    // the button text is stored XOR-encoded
    static {
        String s = "";
        char ac[] = s.toCharArray();
        for (int i = 0; i < ac.length; i++) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 58;
                    break;

                case 1:
                    k = 125;
                    break;

                case 2:
                    k = 48;
                    break;

                case 3:
                    k = 24;
                    break;

                default:
                    k = 63;
                    break;
            }
            ac[i] = (char) (ac[i] ^ k);
        }
        buttonText = (new String(ac)).intern();
    }
}
