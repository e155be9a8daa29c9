/*
 * An action that, when fired, queues a FocusNextRunnable on the Swing event thread instead of
 * running it at once, so the current event finishes first.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

class DeferredAction extends AbstractAction
{
	final CellEditor cellEditor;

	DeferredAction(CellEditor cellEditor, String name)
	{
		super(name);
		this.cellEditor = cellEditor;
	}

	public void actionPerformed(ActionEvent e)
	{
		SwingUtilities.invokeLater(new FocusNextRunnable(this));
	}
}
