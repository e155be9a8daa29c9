/*
 * A label in a flag dialog. A named label becomes a clickable check item whose icon shows whether
 * its name is in the dialog's selected names.
 */
package com.miroria.app.datascreen;

import java.awt.Cursor;

import javax.swing.JLabel;

class FlagLabel extends JLabel
{
	final FlagDialog dialog;

	FlagLabel(FlagDialog dialog, String label)
	{
		this(dialog, label, (String)null);
	}

	FlagLabel(FlagDialog dialog, String label, String name)
	{
		super(label);
		this.dialog = dialog;
		setName(name);
		// Unnamed labels stay plain captions with no icon, cursor or listener.
		if(name == null)
			return;
		setIconTextGap(8);
		setIcon(dialog.selectedNames.contains(name) ? dialog.checkedIcon : dialog.uncheckedIcon);
		// On a read-only record tree the icon is still shown, but no hand cursor or click listener
		// is added.
		if(dialog.frame.recordTree.isReadOnly())
			return;
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new FlagClickListener(this, dialog));
	}
}
