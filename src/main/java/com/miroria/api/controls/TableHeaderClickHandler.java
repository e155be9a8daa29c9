package com.miroria.api.controls;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Mouse listener for the click event on a JTable header. Holding CTRL keeps the sorting
 * of the other columns.
 */
class TableHeaderClickHandler extends MouseAdapter {
	
	final TableSorter s; 

	TableHeaderClickHandler(TableSorter s) {
		super();
		this.s=s;
		}

	/**
	 * Sorts the table, depending on which column has been clicked.
	 * 
	 * @param e the event triggering this method call
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		TableColumnModel columnModel = ((JTableHeader)e.getSource()).getColumnModel();
		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		int column = columnModel.getColumn(viewColumn).getModelIndex();
		if (column != -1) {
			int status = s.getSortingStatus(column);
				if (!e.isControlDown()) {
					s.clearSortingStates();
					}
					// Cycle the sorting states forwards or backwards
					// depending on whether shift is pressed.
					status = status + (e.isShiftDown() ? -1 : 1);
					status = (status + 4) % 3 - 1; // signed mod, returning {-1, 0, 1}
			s.setSortingStatus(column, status);
			}
		}
	}
