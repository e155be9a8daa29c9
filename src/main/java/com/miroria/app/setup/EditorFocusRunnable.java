/*
 * Moves keyboard focus into the entry table's active cell editor and prints a message instead when
 * no cell is being edited.
 */
package com.miroria.app.setup;

import java.awt.Component;

class EditorFocusRunnable implements Runnable
{
	final NewButtonListener buttonListener;
	private static final String nullEditorMessage = "".intern();

	EditorFocusRunnable(NewButtonListener newButtonListener)
	{
		buttonListener = newButtonListener;
	}


	@Override
	public void run()
	{
		// This is null unless the table is editing a cell, so it works only when run after editing
		// has started.
		Component editorComp = buttonListener.editor.entryTable.getEditorComponent();
		if (editorComp != null)
			editorComp.requestFocus();
		else
			System.out.println(nullEditorMessage);
	}

}
