package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReporterAction2 extends AbstractAction
{
	final Reporter reporter;

	ReporterAction2(Reporter reporter, String name)
	{
		super(name);
		this.reporter = reporter;
	}

	public void actionPerformed(ActionEvent e)
	{
		reporter.runAction();
	}
}
