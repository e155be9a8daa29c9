/*
 * Switches the due date dialog into or out of weeks-and-days entry when its check box changes
 * state. Selecting it clears the other two mode boxes, resets every chart input row, enables both
 * fields, seeds them from the dialog's weeks value and recomputes the result. Deselecting it
 * blanks and disables both fields.
 */
package com.miroria.app.datascreen;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

class CheckBoxItemListener implements ItemListener
{
	final DueDateDialog dueDateDialog;

	CheckBoxItemListener(DueDateDialog dueDateDialog)
	{
		this.dueDateDialog = dueDateDialog;
	}

	public void itemStateChanged(ItemEvent e)
	{
		if(dueDateDialog.weeksDaysCheckBox.isSelected())
		{
			// Either of the other mode boxes may be absent, so each is cleared only when present.
			if(dueDateDialog.periodCheckBox != null)
				dueDateDialog.periodCheckBox.setSelected(false);
			if(dueDateDialog.dueDateCheckBox != null)
				dueDateDialog.dueDateCheckBox.setSelected(false);
			ChartInputPanel cip;
			// The loop's update clause calls reset on each row just after it is fetched, so every
			// row in rows is reset once.
			for(Iterator iterator = dueDateDialog.rows.iterator(); iterator.hasNext(); cip.reset())
                cip = (ChartInputPanel)iterator.next();

			dueDateDialog.weeksField.setEnabled(true);
			dueDateDialog.daysField.setEnabled(true);
			// The weeks field gets the whole weeks, and the days field gets the leftover days from
			// the fractional part. For example, weeks 5.5 gives floor 5, and 5.5 * 7 = 38.5, 38.5
			// % 7 = 3.5, floored to 3.
			dueDateDialog.cycleDays = (int)Math.floor(dueDateDialog.weeks);
			dueDateDialog.weeksField.setValue(dueDateDialog.cycleDays);
			dueDateDialog.cycleLength = (int)Math.floor(dueDateDialog.weeks * 7D % 7D);
			dueDateDialog.daysField.setValue(dueDateDialog.cycleLength);
			dueDateDialog.updateResult();
			dueDateDialog.weeksField.requestFocus();
			return;
		} else
		{
			dueDateDialog.weeksField.setText("");
			dueDateDialog.daysField.setText("");
			dueDateDialog.weeksField.setEnabled(false);
			dueDateDialog.daysField.setEnabled(false);
			return;
		}
	}
}
