/*
 * Table model for an episode select panel whose cells can never be edited, in any row or column.
 */
package com.miroria.app.mainframe;

import javax.swing.table.DefaultTableModel;

class ReadOnlyTableModel extends DefaultTableModel {
    final EpisodeSelectPanel panel;

    ReadOnlyTableModel(EpisodeSelectPanel panel) {
        super();

        this.panel = panel;
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }
}
