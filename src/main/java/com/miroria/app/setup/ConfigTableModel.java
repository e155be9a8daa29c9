/*
 * Holds editable configuration rows for a PropertyEditor table and writes them back to the
 * database. setValueAt and removeRow set the shared modified flag on any real change and enable
 * the component at index 1 of the editor's control panel. findEmptyRowView appends a blank row and
 * gives the table's view index of the first row with an empty key. saveRows commits pending work,
 * runs one clearing statement picked by mode, inserts every complete row, then commits and clears
 * modified. On a SQL failure it rolls back and reports the error instead.
 */
package com.miroria.app.setup;

import com.miroria.api.controls.AButton;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

class ConfigTableModel extends DefaultTableModel
{

	/**
	 * Model column indexes that stay editable whatever they hold; cells in other columns can be
	 * edited only while they are null.
	 */
	ArrayList<Integer> editableColumns = new ArrayList<>();
	/**
	 * Selects the row layout in saveRows: 0 means name, value and description; other values below
	 * 3 mean name, description, user and location; 3 or more adds an instance column before user.
	 */
	int mode;
	/**
	 * Set by edits and row removal, and cleared only by a successful saveRows.
	 */
	boolean modified;
	private final PropertyEditor editor;



	ConfigTableModel(PropertyEditor editor, int mode)
	{
		super();
		this.editor = editor;
		this.mode = mode;
	}


	@Override
	public boolean isCellEditable(int row, int column)
	{
		for (Integer ec : this.editableColumns)
		{
			if (ec == column)
				return true;

		}
		// Cells outside editableColumns accept input only while empty, so a new row can be filled
		// in but a stored value cannot be retyped.
		return getValueAt(row, column) == null;
		// Pri pridavani radka je treba mit vsechny sloupce editovatelne, pri neviditelnych sloupcich jde
		// do getValueAt konverze na null a cely table model je pak vlastne needitovatelny !
	}



	@Override
	public void setValueAt(Object newobj, int row, int col)
	{
		String oldTxt, newTxt;
		oldTxt =
			editor.trimToNull((String) getValueAt(row, col));
		newTxt =
			editor.trimToNull((String) newobj);
		// Both sides are trimmed first, so old "a" and new " a " count as equal, and null against
		// "" counts as no change; this never sets modified back to false.
		if ((newTxt == null) != (oldTxt == null))
			modified = true;
		else if (newTxt != null && !newTxt.equals(oldTxt))
			modified = true;
		// The trimmed value is stored, not the raw input.
		super.setValueAt(newTxt, row, col);
		if (modified)
			((AButton) editor.getControlPanel().getComponent(1)).setEnabled(true);
	}


	@Override
	public void removeRow(int row)
	{
		super.removeRow(row);
		modified = true;
		((AButton) editor.getControlPanel().getComponent(1)).setEnabled(true);
	}


	private static final String[] sqlStatements = new String[]{""
		, "", "", ""
		, "", "", ""
	};


	int findEmptyRowView()
	{
		// Clearing the filter first keeps the appended row visible, so converting its model index
		// to a view index does not return -1.
		editor.rowSorter.setRowFilter(null);
		addRow(new Vector<String>());

		// Scans from the top, so an earlier row with an empty key wins over the row just added.
		for (int r = 0; r < getRowCount(); r++)
		{
			if (getValueAt(r, 0) != null)
				continue;
			return editor.entryTable.convertRowIndexToView(r);
		}
		return 0; // Ve skutecnosti neni dost mista cuz uz byl dan pridat radek, ale je asi lepsi nesahat na aktualni View a pejskum do pasa
	}


	void saveRows()
	{
		try
		{
			// Committing any pending work first means the rollback in the catch block undoes only
			// this save.
			AGlobal.getConnection().commit();
			PreparedStatement prepStm = null;
			String r0, r1, r2, r3, r4, p1;

			if (mode == 0)
			{
				prepStm = AGlobal.getConnection().prepareStatement(sqlStatements[6]);
				prepStm.executeUpdate();
				prepStm.close();

				prepStm = AGlobal.getConnection().prepareStatement(sqlStatements[4]);
				int rowCount = getRowCount();
				for (int r = 0; r < rowCount; r++)
				{
					r0 = editor.trimToNull((String) getValueAt(r, 0)); // key name
					r1 = editor.trimToNull((String) getValueAt(r, 1)); // key value
					r2 = editor.trimToNull((String) getValueAt(r, 2)); // key description

					// Rows without both a name and a value are skipped; a null description is
					// still inserted.
					if ((r0 != null) && (r1 != null))
					{
						prepStm.setString(1, r0);
						prepStm.setString(2, r1);
						prepStm.setString(3, r2);
						prepStm.executeUpdate();
					}
				}
				prepStm.close();
			}

			else if (mode < 3)
			{
				prepStm = AGlobal.getConnection().prepareStatement(sqlStatements[2]);
				// Mode 1 takes entry 3 and any other value below 3 takes entry 0; the same value
				// drives the clearing statement and fills parameter 3 of every insert.
				p1 = ((mode == 1) ? sqlStatements[3] : sqlStatements[0]);
				prepStm.setString(1, p1);
				prepStm.executeUpdate();
				prepStm.close();

				prepStm = AGlobal.getConnection().prepareStatement(sqlStatements[5]);

				int rowCount = getRowCount();
				for (int r = 0; r < rowCount; r++)
				{
					r0 = editor.trimToNull((String) getValueAt(r, 0)); // key name
					r1 = editor.trimToNull((String) getValueAt(r, 1)); // key desc
					r2 = editor.trimToNull((String) getValueAt(r, 2)); // user
					r3 = editor.trimToNull((String) getValueAt(r, 3)); // location

					// Rows missing a name, a description or a user are skipped without any notice.
					if ((r0 != null) && (r1 != null) && (r2 != null))
					{
						prepStm.setString(1, r0);
						prepStm.setString(2, r1);
						prepStm.setString(3, p1);
						prepStm.setString(4, r2);
						prepStm.setString(5, r3);
						prepStm.executeUpdate();
					} // if not null values
				} // iterate rows
				prepStm.close();
			}

			else
			{
				prepStm = AGlobal.getConnection().prepareStatement(sqlStatements[1]);
				prepStm.executeUpdate();
				prepStm.close();

				prepStm = AGlobal.getConnection().prepareStatement(sqlStatements[5]);

				int rowCount = getRowCount();
				for (int r = 0; r < rowCount; r++)
				{

					r0 = editor.trimToNull((String) getValueAt(r, 0)); // key name
					r1 = editor.trimToNull((String) getValueAt(r, 1)); // key desc
					r2 = editor.trimToNull((String) getValueAt(r, 2)); // instance
					r3 = editor.trimToNull((String) getValueAt(r, 3)); // user
					r4 = editor.trimToNull((String) getValueAt(r, 4)); // location

					if ((r0 != null) && (r1 != null))
					{
                        // The instance column wins; if it is empty, the user value moves into
                        // parameter 4 under entry 0. For instance null and user "x", parameters 3
                        // and 4 are entry 0 and "x"; if both are empty, both are null.
                        if (r2 != null)
                            p1 = sqlStatements[3];
                        else if (r3 != null)
                        {
                            p1 = sqlStatements[0];
                            r2 = r3;
                        }
                        else
                            p1 = null;
                        prepStm.setString(1, r0);
						prepStm.setString(2, r1);
						prepStm.setString(3, p1);
						prepStm.setString(4, r2);
						prepStm.setString(5, r4);
						prepStm.executeUpdate();
					}
				}
				prepStm.close();
			}

			// The second commit runs only after every row is written, so the clearing and inserts
			// take effect together.
			AGlobal.getConnection().commit();
			modified = false;


		}


		catch (SQLException e)
		{
			try
			{
				// After a rollback, modified stays true, so the rows can be saved again.
				AGlobal.getConnection().rollback();
			}
			catch (SQLException e1)
			{
				e1.printStackTrace();
			}
			ErrorReport.process(e, editor.getTitle());
		}

	}

}
