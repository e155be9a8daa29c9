/*
 * Table model of the clinics. It loads them from the item provider and keeps each row's item,
 * editable name and visibility in three parallel lists. Edits stay in those lists until saveValues
 * writes the names to the diary source and the visibility flags to ClinicVisibility.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.Clinic;
import com.miroria.api.diary.CriterionItem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** The clinic table of the diary setup: name, shown in the diary, and id. */
class ClinicRegistry extends AbstractTableModel {
    final ItemProvider clinicStore;
    /**
     * The three lists share indices: every add and delete changes all of them at the same row.
     */
    private final List<CriterionItem> items = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final List<Boolean> visible = new ArrayList<>();

    ClinicRegistry(ItemProvider clinicStore) {
        this.clinicStore = clinicStore;
        List<Clinic> clinics = new ArrayList<>();
        clinicStore.getItems(clinics);
        for (Clinic clinic : clinics) {
            addCriterionItem(clinic);
        }
    }

    void addCriterionItem(CriterionItem item) {
        items.add(item);
        names.add(item.getName());
        visible.add(ClinicVisibility.getVisibility(item.getId()));
        fireTableRowsInserted(items.size() - 1, items.size() - 1);
    }

    void deleteRow(int row) {
        items.remove(row);
        names.remove(row);
        visible.remove(row);
        fireTableRowsDeleted(row, row);
    }

    int getMaxId() {
        // Takes the higher of the stored maximum and the ids in the table, so rows added but not
        // yet saved count. For example, a stored 4 and a new row with id 5 give 5.
        int maxId = clinicStore.getMaxId();
        for (CriterionItem item : items) {
            maxId = Math.max(maxId, item.getId());
        }
        return maxId;
    }

    /**
     * Returns -1 when no row has the id.
     */
    int getRowIndexOfId(int id) {
        for (int row = 0; row < items.size(); row++) {
            if (items.get(row).getId() == id) {
                return row;
            }
        }
        return -1;
    }

    /** Writes the names and the visibility of the clinics. */
    void saveValues() {
        for (int row = 0; row < items.size(); row++) {
            int id = items.get(row).getId();
            DiaryFrame.diarySource.setClinicNameById(names.get(row), id);
            ClinicVisibility.setVisibility(id, visible.get(row));
        }
        // Visibility is persisted once, after every row has been set.
        ClinicVisibility.save();
    }

    @Override
    public int getRowCount() {
        return items.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 1 ? Boolean.class : String.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return column < 2;
    }

    @Override
    public Object getValueAt(int row, int column) {
        // Column 0 is the name and column 1 the visibility; any other index gives the id.
        switch (column) {
        case 0:
            return names.get(row);
        case 1:
            return visible.get(row);
        default:
            return items.get(row).getId();
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (column == 0) {
            // String.valueOf turns a null value into the text "null".
            names.set(row, String.valueOf(value));
        } else if (column == 1) {
            visible.set(row, (Boolean) value);
        }
        fireTableCellUpdated(row, column);
    }
}
