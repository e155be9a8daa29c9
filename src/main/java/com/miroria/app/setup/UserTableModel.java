/*
 * Swing table model for the user list: load() replaces its rows with one UserAccountRecord per
 * account from the authentication provider, and getValueAt maps each row to four columns. The
 * group column turns the record's group number into a name through the owning panel's groupNames.
 * Until load() runs the table has no rows.
 */
package com.miroria.app.setup;

import com.miroria.api.framework.accesscontrol.AuthenticationException;
import com.miroria.api.framework.accesscontrol.UserAccountInfo;
import com.miroria.api.utils.AGlobal;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The users of the user list: name, group, whether suspended, e-mail.
 */
class UserTableModel extends AbstractTableModel
{
	static final String[] COLUMNS = { "User", "Group", "Suspended", "E-mail" };

	final UserListPanel panel;
	private final ArrayList<UserAccountRecord> users = new ArrayList<UserAccountRecord>();

	UserTableModel(UserListPanel panel)
	{
		this.panel = panel;
	}

	/** Reads all users from the authentication provider. */
	void load() throws AuthenticationException
	{
		users.clear();
		for(UserAccountInfo info: AGlobal.getAuthenticationProvider().getUsers(false))
		{
			users.add(new UserAccountRecord(panel, info));
		}
		fireTableDataChanged();
	}

	UserAccountRecord get(int row)
	{
		return users.get(row);
	}

	public int getRowCount()
	{
		return users.size();
	}

	public int getColumnCount()
	{
		return COLUMNS.length;
	}

	public String getColumnName(int column)
	{
		return COLUMNS[column];
	}

	public Class<?> getColumnClass(int column)
	{
		// Column 2 reports Boolean so a JTable shows the suspended flag with its default check-box
		// renderer; all other columns are plain text.
		return column == 2 ? Boolean.class : String.class;
	}

	public Object getValueAt(int row, int column)
	{
		UserAccountRecord user = users.get(row);
		switch(column)
		{
			case 0:
				return user.userName;
			case 1:
				return panel.groupNames.get(Integer.valueOf(user.userGroup));
			case 2:
				return Boolean.valueOf(user.suspended);
			// Column 3, the e-mail address, is the only column reaching the default branch, since
			// getColumnCount limits columns to 0 through 3.
			default:
				return user.emailAddress;
		}
	}
}
