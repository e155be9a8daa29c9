package com.miroria.app.interfaces.protos;

import com.miroria.api.controls.SortButtonRenderer;
import com.miroria.api.controls.SortableTableModel;
import com.miroria.api.controls.TableDate;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class PatientTableModel extends SortableTableModel {
	final PatientTable table;

	/** PatientTableModel( PatientTable table, String[] columnNames )
	 *      There is an internal table model for the patient list, though the
	 *      user is unaware of it.  It has the correct number of columns.
	 */
	public PatientTableModel( PatientTable table, String[] columnNames ) {
		super( columnNames, 0 );
		this.table = table;
	}
			
	/** void clear()
	 *      Clear the list of all contents, the selection and the sort order.
	 */
    @Override
    public void clear() {
		rows: {
			try {
				int i = getRowCount();
				while (i-- > 0) {
					removeRow( 0 );
					if (PatientList.testMode) break rows;
				}
			} catch (Exception e1) { e1.printStackTrace(); }
	    	table.clearSelection();
	    	PatientTableModel model = (PatientTableModel)table.getModel();
			model.sortByColumn(-1,true);
		}
		TableColumnModel cmodel = table.getColumnModel();
		TableColumn tcolumn = cmodel.getColumn( 0 );
		SortButtonRenderer renderer = (SortButtonRenderer)tcolumn.getHeaderRenderer();
		renderer.setSelectedColumn( -1 );
		table.getTableHeader().repaint();
    }
    
	/** public int insert( ArrayList patientList )
	 *      Insert new patients into the table model.  Add them to the end of
	 *      the vector.
	 */
	public int insert( ArrayList<ProtosPatient> patientList ) {
		  int[] width = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		  Iterator<ProtosPatient> it = patientList.iterator();

		  while (it.hasNext()) {
			  ProtosPatient patient = it.next();
			  Object[] data = new Object[] {
				  patient.surname,
				  patient.forename,
				  new TableDate( patient.birthDate.getTime()),
				  String.valueOf( patient.number ), null, null, patient.gp,
				  new Integer( patient.number )
			  };
			  if (PatientList.testMode) break;
			  int column = 0;
			  while (column < 7) {
				  Object value = data[column];
				  if (value != null) {
					  String s = value.toString();
					  if (s != null && s.length() > width[column]) width[column] = s.length();
				  }
				  column++;
			  }
			  addRow( data );
		  }
		  
		  // After loading a new list, need to adjust column widths
		  
		  resize: {
			  int column = 0;
			  while (column < 7) {
				  table.getColumnModel().getColumn( column ).setPreferredWidth(
					  Math.max( width[column]*10, 40 ));
				  column++;
				  if (PatientList.testMode) break resize;
			  }
			  table.sizeColumnsToFit( -1 );
			  PatientTableModel tmodel = (PatientTableModel)table.getModel();
			  tmodel.sortByColumn( -1, true );
		  }
		  return getRowCount();
	}
	
	@Override
	public boolean isCellEditable( int row, int column ) { return false; }
}
