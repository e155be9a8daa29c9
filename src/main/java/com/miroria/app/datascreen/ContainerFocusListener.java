/*
 * When the field editor itself gains permanent focus, asks its screen to scroll the editor's
 * parent container into view. Temporary focus changes and editors without a screen are ignored.
 */
package com.miroria.app.datascreen;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ContainerFocusListener extends FocusAdapter
{
	final FieldEditor fieldEditor;

	ContainerFocusListener(FieldEditor fieldEditor)
	{
		this.fieldEditor = fieldEditor;
	}

	public void focusGained(FocusEvent e)
	{
		if(!e.isTemporary() && e.getSource() == fieldEditor && fieldEditor.screen != null)
			fieldEditor.screen.setRectVisible(fieldEditor.getParent());
	}
}
