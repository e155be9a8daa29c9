/*
 * Table model whose cells all refuse editing; showOrders fills it through addRow, so users can
 * only view the rows.
 */
package com.miroria.app.interfaces.sap;

import javax.swing.table.DefaultTableModel;

class ReadOnlyTableModel extends DefaultTableModel {
	final SAPOrder order;

	ReadOnlyTableModel( SAPOrder order ) {
		super();
		this.order = order;
	}
	
    @Override
    public boolean isCellEditable( int row, int column ) {
        return false;
    }

}
