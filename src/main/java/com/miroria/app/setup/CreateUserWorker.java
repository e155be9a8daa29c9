package com.miroria.app.setup;

import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import javax.swing.SwingWorker;

/**
 * Creates in the background the user account asked for in the new user
 * dialog: its number is the user id, with the name and password given.
 */
class CreateUserWorker extends SwingWorker<Boolean, Object>
{
	final NewUserDialog dialog;
	final int userNumber;
	final String userName;
	final String password;

	CreateUserWorker(NewUserDialog dialog, int userNumber, String userName, String password)
	{
		this.dialog = dialog;
		this.userNumber = userNumber;
		this.userName = userName;
		this.password = password;
	}

	protected Boolean doInBackground() throws Exception
	{
		UserAccountInfo account = AGlobal.getAuthenticationProvider().createNewAccountInfoObject(userNumber, userName,
				password.getBytes(), 0, false, null, null, null, null);
		AGlobal.getAuthenticationProvider().addNewAuthSystemUser(account);
		return Boolean.TRUE;
	}

	protected void done()
	{
		try
		{
			get();
		}
		catch(Exception ex)
		{
			ErrorReport.process(ex, dialog.getTitle());
		}
	}
}
