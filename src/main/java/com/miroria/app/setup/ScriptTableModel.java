package com.miroria.app.setup;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * The charts of the database that the tools tab lists: a tick, the chart's
 * name, type and description, and its id (column 4), which shows the chart.
 */
class ScriptTableModel extends DefaultTableModel
{
	static final String[] COLUMNS = { "", "Chart", "Type", "Description", "Id" };
	static final String SELECT = "SELECT name, charttype, description, id FROM charts ORDER BY name";

	final SqlImportPanel panel;

	ScriptTableModel(SqlImportPanel panel)
	{
		super(COLUMNS, 0);
		this.panel = panel;
	}

	/** Reads the charts again. */
	void load()
	{
		setRowCount(0);
		try(PreparedStatement statement = AGlobal.getConnection().prepareStatement(SELECT);
				ResultSet rs = statement.executeQuery())
		{
			while(rs.next())
			{
				Vector<Object> row = new Vector<Object>();
				row.add(Boolean.FALSE);
				row.add(rs.getString(1));
				row.add(rs.getString(2));
				row.add(rs.getString(3));
				row.add(Integer.valueOf(rs.getInt(4)));
				addRow(row);
			}
		}
		catch(SQLException ex)
		{
			ErrorReport.process(ex);
		}
	}

	public Class<?> getColumnClass(int column)
	{
		return column == 0 ? Boolean.class : column == 4 ? Integer.class : String.class;
	}

	public boolean isCellEditable(int row, int column)
	{
		return column == 0;
	}
}
