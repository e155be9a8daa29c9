/*
 * Runs the report's phrase insertion, bound by Reporter to Ctrl+Enter in the text pane.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReporterInsertAction extends AbstractAction
{
	final Reporter reporter;

	ReporterInsertAction(Reporter reporter, String name)
	{
		super(name);
		this.reporter = reporter;
	}

	public void actionPerformed(ActionEvent e)
	{
		reporter.runAction();
	}
}
