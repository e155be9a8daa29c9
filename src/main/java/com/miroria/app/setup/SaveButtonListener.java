/*
 * Removes the property editor's selected rows from its ConfigTableModel and then disables the
 * button, which TableSelectionListener enables again on the next selection.
 */
package com.miroria.app.setup;

import com.miroria.api.utils.AResource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Removes the selected entries from the property editor's table; the
 * removal is stored with the other changes.
 */
class SaveButtonListener implements ActionListener
{
	final PropertyEditor editor;
	final AResource resource;

	SaveButtonListener(PropertyEditor editor, AResource resource)
	{
		this.editor = editor;
		this.resource = resource;
	}

	public void actionPerformed(ActionEvent event)
	{
		// Cancels an open cell editor first so its pending value is not written into a row that is
		// about to move or vanish.
		if(editor.entryTable.isEditing())
		{
			editor.entryTable.getCellEditor().cancelCellEditing();
		}
		ConfigTableModel model = (ConfigTableModel)editor.entryTable.getModel();
		int[] rows = editor.entryTable.getSelectedRows();
		// Walking the selection backwards keeps the remaining indices valid: view rows 2 and 5 go
		// as 5, then 2. Each is converted because sorting or filtering can put view and model rows
		// in different orders.
		for(int index = rows.length - 1; index >= 0; index--)
		{
			model.removeRow(editor.entryTable.convertRowIndexToModel(rows[index]));
		}
		editor.saveButton.setEnabled(false);
	}
}
