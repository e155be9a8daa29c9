/*
 * A DefaultTableModel tied to a StudyListDialog in which every cell refuses editing.
 */
package com.miroria.app.interfaces.msh;

import javax.swing.table.DefaultTableModel;

class ReadOnlyTableModel extends DefaultTableModel {
	final StudyListDialog owner;

	ReadOnlyTableModel(StudyListDialog owner) {
		this.owner = owner;
	}

	public boolean isCellEditable(int rowIndex, int mColIndex) {
		return false;
	}
}
