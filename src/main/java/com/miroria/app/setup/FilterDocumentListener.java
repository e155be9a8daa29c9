/*
 * Re-runs the property editor's filter with the full current text of its filter field after every
 * insertion, removal or attribute change in that field's document.
 */
package com.miroria.app.setup;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Filters the property editor's entries by the text typed.
 */
class FilterDocumentListener implements DocumentListener
{
	final PropertyEditor editor;

	FilterDocumentListener(PropertyEditor editor)
	{
		this.editor = editor;
	}

	public void insertUpdate(DocumentEvent event)
	{
		// Reads the whole field rather than the event's change, so the filter always matches the
		// complete string; an emptied field passes an empty string.
		editor.applyFilter(editor.filterField.getText());
	}

	public void removeUpdate(DocumentEvent event)
	{
		editor.applyFilter(editor.filterField.getText());
	}

	public void changedUpdate(DocumentEvent event)
	{
		editor.applyFilter(editor.filterField.getText());
	}
}
