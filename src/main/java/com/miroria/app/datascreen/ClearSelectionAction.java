/*
 * Deletes the text currently selected in the reporter's text pane by replacing that selection with
 * nothing.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearSelectionAction extends AbstractAction
{
	final Reporter reporter;

	ClearSelectionAction(Reporter reporter, String name)
	{
		super(name);
		this.reporter = reporter;
	}

	public void actionPerformed(ActionEvent e)
	{
		reporter.textPane.replaceSelection("");
	}
}
