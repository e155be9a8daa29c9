package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** Keys of the list editor's table: Insert adds an entry, Enter edits the selected one. */
class ListEditorKeyAdapter extends KeyAdapter {

	final ListEditor editor;

	ListEditorKeyAdapter(ListEditor editor) {
		this.editor = editor;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		ActionEvent action = new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "");
		if (e.getKeyCode() == KeyEvent.VK_INSERT && editor.moveDownButton.isEnabled()) {
			editor.insert2(action);
			e.consume();
		} else if (e.getKeyCode() == KeyEvent.VK_ENTER && editor.table.getSelectedRow() >= 0) {
			editor.edit(action);
			e.consume();
		}
	}
}
