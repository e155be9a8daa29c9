/*
 * Pushes the reporter's active check box state into its controller on each action, then returns
 * keyboard focus to the reporter's text pane.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActiveToggleListener implements ActionListener
{
	final Reporter reporter;

	ActiveToggleListener(Reporter reporter)
	{
		this.reporter = reporter;
	}

	public void actionPerformed(ActionEvent e)
	{
		reporter.controller.setActive(reporter.activeBox.isSelected());
		reporter.textPane.requestFocus();
	}
}
