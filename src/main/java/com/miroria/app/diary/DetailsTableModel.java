/*
 * Builds a read-only sortable table model from a list of DiaryDetailsType rows. Headers are looked
 * up through DiaryFrame.getResource() with the keys from strings(). Whether location gets its own
 * column depends on Lang.isSingleName() and a boolean property. The header branch and the row
 * branch must agree so that each row has as many cells as there are columns.
 */
package com.miroria.app.diary;

import com.miroria.api.controls.SortableTableModel;
import com.miroria.api.diary.models.DiaryDetailsType;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.Lang;

import java.util.List;
import java.util.Vector;

class DetailsTableModel extends SortableTableModel {

    private static final long serialVersionUID = 1L;

    final ApptPickerDialog owner;

    public DetailsTableModel(ApptPickerDialog owner, List<DiaryDetailsType> rows) {
        super();
        this.owner = owner;

        String[] strings = strings();

        addColumn(DiaryFrame.getResource().getString(strings[0]));
        addColumn(DiaryFrame.getResource().getString(strings[4]));
        addColumn(DiaryFrame.getResource().getString(strings[5]));
        addColumn(DiaryFrame.getResource().getString(strings[7]));

        // The location header is added only in the case where the row loop below adds location as
        // its own cell, which gives 7 columns; otherwise there are 6.
        if (!Lang.isSingleName())
            if (!AProperties.getBool(strings[6], false))
                addColumn(DiaryFrame.getResource().getString(strings[2]));

        addColumn(DiaryFrame.getResource().getString(strings[1]));
        addColumn(DiaryFrame.getResource().getString(strings[3]));
        for (DiaryDetailsType row : rows) {
            // The capacity of 6 is only a starting size, so the Vector grows when a seventh cell
            // is added.
            Vector<Object> rowData = new Vector<Object>(6);
            rowData.add(row.summary);
            rowData.add(row.date);
            rowData.add(row.time);
            if (Lang.isSingleName()) {
                rowData.add(row.comments);
            } else if (AProperties.getBool(strings[6], false)) {
                // With the property set, location and comments share one cell, for example
                // location "Room 2" and comments "late" become "Room 2 late".
                rowData.add(row.location + " " + row.comments);
            } else {
                rowData.add(row.comments);
                rowData.add(row.location);
            }
            rowData.add(row.clinician);
            rowData.add(row.reference);
            addRow(rowData);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // No cell is editable, whatever the row or column.
        return false;
    }

    private static String[] strings() {
        String[] ret = new String[8];
        ret[0] = "";
        ret[1] = "";
        ret[2] = "";
        ret[3] = "";
        ret[4] = "";
        ret[5] = "";
        ret[6] = "";
        ret[7] = "";
        return ret;
    }
}
