/*
 * A patient table that allows only one selected row at a time. Its data lives in a
 * PatientTableModel, which setup installs together with a sortable header that shares one renderer
 * across all columns. The insert methods replace the table's contents with rows from a JDBC result
 * set or an HISInterface source. A TableKeyNavigator is attached so the keyboard can move focus
 * out of the table.
 */
package com.miroria.app.plist;

import com.miroria.api.controls.ATable;
import com.miroria.api.controls.ATableHeader;
import com.miroria.api.controls.HeaderListener;
import com.miroria.api.controls.SortButtonRenderer;
import com.miroria.api.framework.HISInterface;

import java.sql.ResultSet;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;

class PatientTable extends ATable {
	
	SortButtonRenderer headerRenderer = new SortButtonRenderer();

	public PatientTable() {
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setCellSelectionEnabled(false);
		setRowSelectionAllowed(true);
		addKeyListener(new TableKeyNavigator(this));
	}

	/**
	 * Initialise the header and column arrangements
	 * 
	 * @param columnNames
	 *            The column headings to be used
	 */
	 public void setup(String[] columnNames) {

		setModel(new PatientTableModel(this, columnNames));

		// Create a new ATableHeader so it can be sorted
		ATableHeader header = new ATableHeader(getColumnModel());
		setTableHeader(header);

		// The header listener and the column renderers share one SortButtonRenderer, so a sort
		// started by a header click is shown by the same renderer that draws every column.
		header.addMouseListener(new HeaderListener(header, headerRenderer));

		// Set the customiser on the column headers
		TableColumnModel cm = getColumnModel();
		// The loop reads one column per name, so the column model must hold at least
		// columnNames.length columns.
		for (int i = 0; i < columnNames.length; i++)
			cm.getColumn(i).setHeaderRenderer(headerRenderer);
		setOrientation();
	}

	public int insert(ResultSet rs) {
		// The cast needs the model that setup installs, so setup must run before this method.
		// Clearing first makes each insert a full replacement, and the method returns whatever the
		// model's insert returns.
		PatientTableModel model = (PatientTableModel) getModel();
		model.clear();
		return model.insert(rs);
	}

	public int insert(HISInterface data) {
		PatientTableModel model = (PatientTableModel) getModel();
		model.clear();
		return model.insert(data);
	}

	public void clear() {
		PatientTableModel model = (PatientTableModel) getModel();
		model.clear();
	}
}
