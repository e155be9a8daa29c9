/*
 * Updates a cell editor's look and record selection as focus moves. On gaining focus it scrolls
 * the editor into view, puts the caret at the start and paints it white. For a row-bound editor
 * with a dotted name, it also makes that row current in the frame's record tree. On losing focus
 * it restores the editable or read-only background.
 */
package com.miroria.app.datascreen;

import com.miroria.api.datascreen.DFrame;
import com.miroria.api.datascreen.DScreen;
import com.miroria.api.setup.AProperties;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FieldFocusListener extends FocusAdapter
{
	final CellEditor cellEditor;

	FieldFocusListener(CellEditor cellEditor)
	{
		this.cellEditor = cellEditor;
	}

	public void focusGained(FocusEvent e)
	{
		if(cellEditor.screen == null)
            return;
		cellEditor.screen.setRectVisible(cellEditor);
		cellEditor.setCaretPosition(0);
		cellEditor.setBackground(Color.white);
		// A negative row means the editor is not bound to a record row, so no record is selected.
		if(cellEditor.row < 0)
            return;
		DScreen s = cellEditor.screen;
		if(s == null)
            return;
		DFrame f = cellEditor.screen.getFrame();
		if(f == null)
            return;
		if(cellEditor.screen.getFrame().getRecordTree() == null)
            return;
		String text = cellEditor.getName();
		// The part of the name before the first dot names the record. No dot, or a dot at index 0,
		// skips selection. For example, "visit.weight" with row 2 selects record "visit" at row 2.
		int indexOf = text.indexOf('.');
		if(indexOf > 0)
		{
			cellEditor.screen.getFrame().getRecordTree().setCurrentRecord(text.substring(0, indexOf), cellEditor.row);
			return;
		}
	}

	public void focusLost(FocusEvent e)
	{
		if(cellEditor.isEditable())
		{
			cellEditor.setBackground(DataScreenPanel.editableBackground);
            return;
		}
		else
		{
			// Editors that are not editable get the scheme's light color instead of the editable
			// background.
			cellEditor.setBackground(AProperties.getSchemeLight());
			return;
		}
	}
}
