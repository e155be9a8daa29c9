/*
 * Accepts the days field only when its value is a whole day count from 0 to 6, storing it in the
 * dialog and refreshing the result.
 */
package com.miroria.app.datascreen;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class NumericInputVerifier extends InputVerifier
{
	final DueDateDialog dialog;

	NumericInputVerifier(DueDateDialog dialog)
	{
		this.dialog = dialog;
	}

	public boolean verify(JComponent input)
	{
		try
		{
			dialog.cycleLength = dialog.daysField.getNumberValue().intValue();
		}
		catch(Exception ignored) { }
		if(dialog.cycleLength < 0 || dialog.cycleLength >= 7)
			return false;
		else
		{
			dialog.updateResult();
			return true;
		}
	}
}
