package com.miroria.app.datascreen;

import com.miroria.api.data.ListItem;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Shows the state of the selected list entry in the check boxes of the list editor. */
class SelectionListener implements ListSelectionListener {

	final ListEditor editor;

	SelectionListener(ListEditor editor) {
		this.editor = editor;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting())
			return;
		int row = editor.table.getSelectedRow();
		int rows = editor.table.getRowCount();
		ListItem item = row < 0 ? null : ((ListEditorModel) editor.table.getModel()).getItem(row);
		// the action listener runs insertButton as move up, deleteButton as move down, moveUpButton as edit
		editor.moveUpButton.setEnabled(item != null);
		editor.insertButton.setEnabled(row > 0);
		editor.deleteButton.setEnabled(row >= 0 && row < rows - 1);
		editor.deleteCheckBox.setEnabled(item != null);
		editor.defaultCheckBox.setEnabled(item != null && editor.hasDefault);
		editor.highlightCheckBox.setEnabled(item != null);
		editor.includeParentCheckBox.setEnabled(item != null && editor.showIncludeParent);
		if (item == null)
			return;
		editor.deleteCheckBox.setSelected(item.getDeleted());
		editor.defaultCheckBox.setSelected(item.getDefaultItem());
		editor.highlightCheckBox.setSelected(item.getAlertItem());
		editor.includeParentCheckBox.setSelected(item.getIncludeParentText());
	}
}
