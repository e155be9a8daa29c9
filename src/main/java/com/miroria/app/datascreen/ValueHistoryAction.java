/*
 * Opens the value history for whichever component holds keyboard focus when the action fires.
 */
package com.miroria.app.datascreen;

import com.miroria.api.datascreen.AField;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ValueHistoryAction extends AbstractAction
{
	final DataScreenPanel panel;

	ValueHistoryAction(DataScreenPanel datascreenpanel, String s)
	{
		super(s);
		panel = datascreenpanel;
	}

	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		boolean flag = DataFrame.DISABLED;
		Component component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// A focused CellEditor shows its own history, and a focused AField gets a new ValueHistory
		// window for this panel. Any other focus owner, or none, does nothing.
		boolean flag1 = component instanceof CellEditor;
		if(!flag)
		{
			if(flag1)
			{
				((CellEditor)component).showValueHistory();
				return;
			}
            flag1 = component instanceof AField;
        }
        if(flag1)
            new ValueHistory(panel, component).setVisible(true);
	}
}
