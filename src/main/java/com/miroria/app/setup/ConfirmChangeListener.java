/*
 * Guards switching categories in a property editor. When the chosen category differs from the
 * table model's mode and the table has unsaved edits, the user is asked to save, discard or
 * cancel. Yes saves the rows and then loads the new category, and No loads without saving. Cancel
 * puts the combo back on the old mode. After every load, the second component of the control panel
 * is disabled.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.Messages;
import com.miroria.api.utils.AResource;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JOptionPane;

class ConfirmChangeListener implements ItemListener
{
    final PropertyEditor editor;
    final AResource resource;

    ConfirmChangeListener(final PropertyEditor editor, final AResource resource)
    {
        this.editor = editor;
        this.resource = resource;
    }

    /**
     * Resource key for the unsaved-changes question, built once in the static block below.
     */
    private static final String confirmKey;
    static
    {
        // the string is XOR-decoded with a cycle of five keys
        final String confirmStr = "";

        StringBuilder sb = new StringBuilder();
        char[] carray = confirmStr.toCharArray();
        int p = 0;
        for (char c : carray)
        {
            switch (p % 5)
            {
            case 0: c ^= 79; break;
            case 1: c ^= 76; break;
            case 2: c ^= 117; break;
            case 3: c ^= 57; break;
            default: c ^= 51; break;
            }
            sb.append(c);
            p++;
        }
        confirmKey = sb.toString();
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent)
    {
        int newSelection = editor.categoryComboBox.getSelectedIndex();
        ConfigTableModel tableModel = (ConfigTableModel)editor.entryTable.getModel();
        // Also ends the re-entry caused by resetting the combo on Cancel: that reset fires this
        // listener again, and the index then equals the mode, so it returns at once.
        if (newSelection == tableModel.mode)
            return;
        int confirmSelection = JOptionPane.YES_OPTION;
        if (tableModel.modified)
        {
            confirmSelection = Messages.yesNoCancelDialog(editor.getTitle(), resource.getString(confirmKey), editor);
        }
        else
        {
            editor.loadTable(newSelection);
            ((AButton)editor.getControlPanel().getComponent(1)).setEnabled(false);
            return;
        }

        if (confirmSelection == JOptionPane.CANCEL_OPTION)
        {
            editor.categoryComboBox.setSelectedIndex(tableModel.mode);
            return;
        }

        // Any answer other than Cancel or Yes, such as No, falls through and loads the new
        // category without saving.
        if (confirmSelection == JOptionPane.YES_OPTION)
            tableModel.saveRows();
        editor.loadTable(newSelection);
        ((AButton)editor.getControlPanel().getComponent(1)).setEnabled(false);
    }
}
