/*
 * Routes the window's close request through the editor's cancel handler, with a made-up action
 * event whose source is the editor, so closing takes the same path as cancelling.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Closing the list editor's window drops the changes. */
class ListEditorWindowAdapter extends WindowAdapter {

	final ListEditor editor;

	ListEditorWindowAdapter(ListEditor editor) {
		this.editor = editor;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		editor.cancel(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, ""));
	}
}
