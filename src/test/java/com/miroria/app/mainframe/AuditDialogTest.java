/*
 * Builds the audit chooser without an owner and works its list and buttons directly, so its result
 * can be checked without showing it.
 */
package com.miroria.app.mainframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AuditDialogTest
{
	/** The dialog lists every audit; OK gives the chosen one to open, Cancel none. */
	@Test
	public void listsTheAuditsAndGivesTheChoice()
	{
		AuditDialog dialog = new AuditDialog(null);
		try
		{
			assertEquals(AuditDialog.AUDITS.length, dialog.list.getModel().getSize());
			for(int index = 0; index < AuditDialog.AUDITS.length; index++)
			{
				assertSame(AuditDialog.AUDITS[index], dialog.list.getModel().getElementAt(index));
			}
			// Index 3 needs at least four audits; the later Cancel must clear the result this OK
			// sets.
			dialog.list.setSelectedIndex(3);
			dialog.okButton.doClick();
			assertSame(AuditDialog.AUDITS[3], dialog.getResult());
			dialog.cancelButton.doClick();
			assertNull(dialog.getResult());
		}
		finally
		{
			dialog.dispose();
		}
	}
}
