/*
 * Table model of the authentication provider's user groups in two columns, id then name, sorted by
 * ascending group id. The list stays empty until load runs; each load refills it in place and
 * tells the table to redraw.
 */
package com.miroria.app.setup;

import com.miroria.api.framework.accesscontrol.GroupDataEx;
import com.miroria.api.utils.AGlobal;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

/**
 * The user groups of the group manager, by id.
 */
class GroupTableModel extends AbstractTableModel
{
	static final String[] COLUMNS = { "Id", "Group" };

	private final ArrayList<GroupDataEx> groups = new ArrayList<GroupDataEx>();

	GroupTableModel()
	{
	}

	/** Reads the groups from the authentication provider. */
	void load()
	{
		groups.clear();
		AGlobal.getAuthenticationProvider().getAuthGroups(groups);
		// Groups with ids 7, 2 and 5 come out as rows 2, 5, 7; Integer.compare gives the order
		// without subtracting ids.
		Collections.sort(groups, (a, b) -> Integer.compare(a.getGroupId(), b.getGroupId()));
		fireTableDataChanged();
	}

	GroupDataEx get(int row)
	{
		return groups.get(row);
	}

	public int getRowCount()
	{
		return groups.size();
	}

	public int getColumnCount()
	{
		return COLUMNS.length;
	}

	public String getColumnName(int column)
	{
		return COLUMNS[column];
	}

	public Object getValueAt(int row, int column)
	{
		GroupDataEx group = groups.get(row);
		// Column 0 boxes the id as an Integer; every other column index gives the group name.
		return column == 0 ? (Object)Integer.valueOf(group.getGroupId()) : group.getGroupName();
	}
}
