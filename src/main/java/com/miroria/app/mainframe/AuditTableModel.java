/*
 * Builds a read-only table model whose rows come from a database query shaped by the owner frame's
 * type and value combo boxes. reload clears all rows, appends SQL fragments from STRINGS according
 * to the selected filter index and whether a ListItem is selected, and then binds date and id
 * parameters in the same order the fragments were added. Each result row is copied into a Vector
 * and appended straight to dataVector with no per-row event, and one fireTableDataChanged follows
 * the loop. The static block fills STRINGS before any instance exists, so both the column headers
 * and the query text depend on it.
 */
package com.miroria.app.mainframe;

import com.miroria.api.data.ListItem;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table model listing the entries selected by the filters of the owner.
 */
class AuditTableModel
        extends DefaultTableModel {
    /**
     * Indices 0 to 5 feed the query text and indices 6 to 10 the column headers.
     */
    private static final String[] STRINGS;
    /**
     * Supplies the filter combos, the table whose first row gets selected and the title used for
     * error reports.
     */
    final ArchiveDiffFrame owner;

    AuditTableModel(ArchiveDiffFrame owner) {
        this.owner = owner;
        super.addColumn(STRINGS[8]);
        super.addColumn(STRINGS[7]);
        super.addColumn(STRINGS[10]);
        super.addColumn(STRINGS[9]);
        super.addColumn(STRINGS[6]);
    }

    /**
     * Rebuilds the rows from scratch. On SQLException the error goes to ErrorReport with the
     * owner's title, and any rows read before the failure remain.
     */
    void reload() {
        // Removes rows from the front until none are left, firing one delete event per row.
        while (getRowCount() > 0) {
            removeRow(0);
        }
        try {
            StringBuffer buf = new StringBuffer(STRINGS[2]);
            buf.append(STRINGS[1]);
            // Index 1 and 2 select a date range and index 3 a single date. Any other index adds no
            // date condition.
            final int filter = owner.typeCombo.getSelectedIndex();
            final Calendar cal = Calendar.getInstance();
            final java.sql.Date today = new java.sql.Date(cal.getTime().getTime());
            // The order of fragments here must match the order of the setDate and setInt calls
            // below, because JDBC binds parameters by position.
            if (filter == 1 || filter == 2) {
                buf.append(STRINGS[3]);
            }
            if (filter == 3) {
                buf.append(STRINGS[0]);
            }
            Object selValue = owner.valueCombo.getSelectedItem();
            if (selValue != null && selValue instanceof ListItem) {
                buf.append(STRINGS[5]);
            }
            buf.append(STRINGS[4]);
            PreparedStatement stmt = 
                AGlobal.getConnection().prepareStatement(buf.toString());
            // Example: filter 1 with a ListItem selected binds 1 to seven days ago, 2 to today and
            // 3 to the item id. Filter 3 with no ListItem binds only 1 to today.
            int param = 1;
            if (filter == 1) {
                // cal still holds the moment today was taken, so this moves it back exactly seven
                // days while today keeps the earlier value.
                cal.add(Calendar.DATE, -7);
                stmt.setDate(param++, new java.sql.Date(cal.getTime().getTime()));
                stmt.setDate(param++, today);
            }
            if (filter == 2) {
                cal.add(Calendar.DATE, -30);
                stmt.setDate(param++, new java.sql.Date(cal.getTime().getTime()));
                stmt.setDate(param++, today);
            }
            if (filter == 3) {
                stmt.setDate(param++, today);
            }
            // Binds the id only when the matching fragment was appended. A selection that is not a
            // ListItem is ignored both in the query and here.
            if (selValue != null) {
                if (selValue instanceof ListItem) {
                    stmt.setInt(param++, ((ListItem)selValue).getItemId());
                }
            }
            ResultSet rs = stmt.executeQuery();
            // Each row holds seven values, taken from result columns 1 to 4 and 6 to 8.
            while (rs.next()) {
                Vector row = new Vector();
                // column 5 of the result is not shown
                row.add(new Integer(rs.getInt(1)));
                row.add(rs.getString(2));
                row.add(rs.getString(3));
                row.add(rs.getString(4));
                row.add(rs.getDate(6));
                row.add(rs.getTimestamp(7));
                row.add(Integer.valueOf(rs.getInt(8)));
                // The overridden addRow fires no event, so the single fireTableDataChanged after
                // the loop is what updates the view.
                addRow(row);
            }
            rs.close();
            stmt.close();
            fireTableDataChanged();
            // setRowSelectionInterval(0,0) throws IllegalArgumentException on an empty table, so
            // it runs only when the query returned rows.
            if (getRowCount() > 0) {
                owner.table.setRowSelectionInterval(0,0);
            }
        } catch (SQLException sqle) {
            ErrorReport.process(sqle, owner.getTitle());
        }
    }

    /**
     * Every cell is read-only, whatever row or column is asked for.
     */
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * Appends to dataVector directly, skipping DefaultTableModel's padding of the row to the
     * column count and its insert event. The row keeps the length it was built with.
     */
    @SuppressWarnings("unchecked")
    public void addRow(Vector row) {
        dataVector.addElement(row);
    }

    /**
     * For a column at or beyond the column count of the owner table's model, reads the raw row
     * Vector so that values past the headers can be fetched. It falls back to super.getValueAt
     * when there is no data vector, the row does not exist or the row is too short. Example: if
     * that model reports five columns, col 5 returns the timestamp from result column 7.
     */
    public Object getValueAt(int row, int col) {
        Object obj;
        if (col >= owner.table.getModel().getColumnCount()) {
            Vector dataVector = getDataVector();
            if (dataVector == null) {
                obj = super.getValueAt(row, col);
            } else if (row >= dataVector.size()) {
                obj = super.getValueAt(row, col);
            } else {
                Vector data = (Vector) dataVector.elementAt(row);
                if (col >= data.size()) {
                    obj = super.getValueAt(row, col);
                } else {
                    obj = data.elementAt(col);
                }
            }
        } else {
            obj = super.getValueAt(row, col);
        }
        return obj;
    }
    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", ""};
        String[] x = new String[encoded.length];
        // Each character is XORed with a key chosen by its position modulo 5, and each result is
        // interned.
        for (int n = 0; n < encoded.length; n++) {
            char[] c = encoded[n].toCharArray();
            for (int i = 0; i < c.length; i++) {
                int k;
                // Position 7 uses key 53, since 7 % 5 == 2.
                switch (i % 5) {
                    case 0:
                        k = 19;
                        break;
                    case 1:
                        k = 119;
                        break;
                    case 2:
                        k = 53;
                        break;
                    case 3:
                        k = 112;
                        break;
                    default:
                        k = 60;
                        break;
                }
                c[i] = (char) (c[i] ^ k);
            }
            x[n] = new String(c).intern();
        }
        STRINGS = x;
    }
}
