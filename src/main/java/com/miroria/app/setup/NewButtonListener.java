package com.miroria.app.setup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * The new button of the property editor: adds an empty entry and starts
 * editing its key.
 */
class NewButtonListener implements ActionListener
{
	final PropertyEditor editor;

	NewButtonListener(PropertyEditor editor)
	{
		this.editor = editor;
	}

	public void actionPerformed(ActionEvent event)
	{
		ConfigTableModel model = (ConfigTableModel)editor.entryTable.getModel();
		int row = model.findEmptyRowView();
		editor.entryTable.setRowSelectionInterval(row, row);
		editor.entryTable.editCellAt(row, 0);
		SwingUtilities.invokeLater(new EditorFocusRunnable(this));
	}
}
