/*
 * Button listener that unticks the date-source check boxes on the shared DueDateDialog and then
 * has the dialog recompute its result.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearCheckBoxesListener implements ActionListener
{
	ClearCheckBoxesListener(ChartInputPanel chartInputPanel, DueDateDialog dueDateDialog)
	{
		this.panel = chartInputPanel;
		this.dialog = dueDateDialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// The first three boxes may be null, so each is cleared only when it exists.
		if (dialog.periodCheckBox != null)
			dialog.periodCheckBox.setSelected(false);
		if (dialog.dueDateCheckBox != null)
			dialog.dueDateCheckBox.setSelected(false);
		if (dialog.ultrasoundCheckBox != null)
			dialog.ultrasoundCheckBox.setSelected(false);
		dialog.weeksDaysCheckBox.setSelected(false);
		// This runs after every box has been cleared, so the recomputation sees the final state.
		dialog.updateResult();
	}

	private final ChartInputPanel panel;
	private final DueDateDialog dialog;
}
