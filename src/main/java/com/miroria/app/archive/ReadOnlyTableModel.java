/*
 * A table model that refuses edits on every cell and leaves sorting and data handling to
 * SortableTableModel.
 */
package com.miroria.app.archive;

import com.miroria.api.controls.SortableTableModel;

class ReadOnlyTableModel extends SortableTableModel {
	final ArchiveFrame archive;

	ReadOnlyTableModel(ArchiveFrame target) {
		this.archive = target;
	}

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
