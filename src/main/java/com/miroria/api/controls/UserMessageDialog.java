/*
 * Dialog for an urgent message. Closing it with OK or with Cancel disposes it and resets the
 * message's state in the same way.
 */
package com.miroria.api.controls;

import java.awt.Window;
import java.util.GregorianCalendar;

/**
 * A dialog to show {@link UrgentUserMessage} to user.
 */
class UserMessageDialog extends BasicDialog
	{
	final UrgentUserMessage urgentMessage;

	UserMessageDialog(UrgentUserMessage urgentMessage, Window parent, String title)
		{
		super(parent, title);
		this.urgentMessage = urgentMessage;
		}

	/** @see com.miroria.api.controls.BasicDialog#onOK() */
	public void onOK()
		{
		super.onOK();
		dispose();
		// Clears the shown flag and restarts startDate at the current time, so later timing counts
		// from when the user closed this dialog.
		urgentMessage.dialogShown = false;
		urgentMessage.startDate = new GregorianCalendar();
		}

	/** @see com.miroria.api.controls.BasicDialog#onCancel() */
	public void onCancel()
		{
		super.onCancel();
		dispose();
		urgentMessage.dialogShown = false;
		urgentMessage.startDate = new GregorianCalendar();
		}

	/** @see com.miroria.api.controls.BasicDialog#customize() */
	protected void customize()
		{
		control.remove(1);
		}
	}
