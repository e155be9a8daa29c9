package com.miroria.app.setup;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Enables the removal of entries while entries are selected in the property editor.
 */
class TableSelectionListener implements ListSelectionListener
{
	final PropertyEditor editor;

	TableSelectionListener(PropertyEditor editor)
	{
		this.editor = editor;
	}

	public void valueChanged(ListSelectionEvent event)
	{
		editor.saveButton.setEnabled(editor.entryTable.getSelectedRowCount() > 0);
	}
}
