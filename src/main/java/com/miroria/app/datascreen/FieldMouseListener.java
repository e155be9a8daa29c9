/*
 * Opens the field editor's popup menu on any mouse press, but only when the editor has a menu and
 * reports itself changeable.
 */
package com.miroria.app.datascreen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class FieldMouseListener extends MouseAdapter
{
	final FieldEditor fieldEditor;

	FieldMouseListener(FieldEditor fieldEditor)
	{
		this.fieldEditor = fieldEditor;
	}

	public void mousePressed(MouseEvent e)
	{
		if(fieldEditor.menu == null)
            return;
		if(!fieldEditor.isChangeable())
            return;
		FieldEditor.showMenu(fieldEditor, e);
	}
}
