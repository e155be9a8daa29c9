/*
 * Any document change, whether insert, removal or attribute change, enables the owning dialog's
 * Apply button; nothing here turns it back off.
 */
package com.miroria.app.query;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class EditorChangeListener implements DocumentListener
{
	final QueryEditDialog dialog;

	EditorChangeListener(QueryEditDialog d)
	{
		dialog = d;
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		dialog.bApply.setEnabled(true);
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		dialog.bApply.setEnabled(true);
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		dialog.bApply.setEnabled(true);
	}
}
