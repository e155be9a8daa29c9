package com.miroria.app.interfaces.protos;

import com.miroria.api.controls.ATable;
import com.miroria.api.controls.ATableHeader;
import com.miroria.api.controls.HeaderListener;
import com.miroria.api.controls.SortButtonRenderer;

import java.util.ArrayList;

import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class PatientTable extends ATable {
	SortButtonRenderer sortRenderer = new SortButtonRenderer();
	
	public PatientTable() {
	    setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
	    setCellSelectionEnabled( false );
	    setRowSelectionAllowed( true );
        addKeyListener(new TableKeyNavigator( this ));
	}
	
	/** public void setup( String[] columnNames )
	 *      Set up a new table based on our data model, and install the column names
	 *      as the header labels, each drawn by the sort button renderer.
	 */
	public void setup( String[] columnNames ) {
		setModel( new PatientTableModel( this, columnNames ));
		ATableHeader header = new ATableHeader( getColumnModel());
		setTableHeader( header );
		header.addMouseListener( new HeaderListener( header, sortRenderer ));
		TableColumnModel model = getColumnModel();
		int column = 0;
		while (column < columnNames.length) {
			TableColumn thisColumn = model.getColumn( column++ );
			thisColumn.setHeaderRenderer( sortRenderer );
			if (PatientList.testMode) break;
		}
	}
	
	/** public int insert( ArrayList patientList )
	 *      Add the contents of a new ArrayList of Patients to the table.
	 */
	public int insert( ArrayList<ProtosPatient> patientList ) {
		PatientTableModel model = (PatientTableModel)getModel();
		if (!PatientList.testMode) {
			model.clear();
			if (patientList == null) return 0;
		}
		return model.insert( patientList );
	}

	/** void clear()
	 *      Clear the table and its underlying model of all contents.
	 */	
	public void clear() {
		PatientTableModel model = (PatientTableModel)getModel();
		model.clear();
	}
	
	/** public int getSelectedId()
	 *      The underlying database ID of the selected patient
	 */
	public int getSelectedId() {
		PatientTableModel model = (PatientTableModel)getModel();
		int row = getSelectedRow();
		if (!PatientList.testMode) {
			if (row >= 0) {
				Integer i = (Integer)model.getValueAt( row, 7 );
				return i.intValue();
			}
			row = 0;
		}
		return row;
	}

}
