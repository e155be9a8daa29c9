/*
 * Serves as the Swing table model behind a result window. load runs the SQL on the given
 * statement, takes the column labels and makes the first integer-typed column the record id
 * column. It copies every row into memory, wrapping fractional numbers in LocalizedNumber, and
 * then createColumns rebuilds the owner's header and columns. toggleSort reorders those in-memory
 * rows in place. execute cancels and close releases the statement that load kept.
 */
package com.miroria.app.query;

import com.miroria.api.controls.ATableHeader;
import com.miroria.api.utils.ErrorReport;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * The table model of a ResultFrame: it runs the query, holds its rows, sorts them by a clicked
 * column and gives the column that holds the record id.
 */
class QueryUtil extends AbstractTableModel {
    final ResultFrame owner;
    /**
     * Column labels in result order; the size of this list is the column count reported to the
     * table.
     */
    private final List<String> columnNames = new ArrayList<>();
    /**
     * Each row is an array indexed by model column, filled once by load and later reordered by
     * toggleSort.
     */
    private final List<Object[]> rows = new ArrayList<>();
    /**
     * Kept so that execute can cancel the query and close can release it.
     */
    private Statement statement;
    /** Model index of the record id column, -1 when the result has none. */
    private int idColumn = -1;
    /** Model index of the column the rows are sorted by. */
    int sortColumn;

    QueryUtil(ResultFrame owner) {
        this.owner = owner;
    }

    /** The column that holds the record id. */
    static int access(QueryUtil model) {
        // Stays -1 until load finds an integer column; SelectionListener reads it to decide
        // whether the open button may be enabled.
        return model.idColumn;
    }

    /** Runs the query and reads all its rows; false when it fails. */
    boolean load(Statement statement, String sql) {
        // Stored before executeQuery so that execute has a statement to cancel while the query
        // runs.
        this.statement = statement;
        try {
            ResultSet resultSet = statement.executeQuery(sql);
            ResultSetMetaData metaData = resultSet.getMetaData();
            int count = metaData.getColumnCount();
            // JDBC columns are 1-based, so model index is column - 1 throughout.
            for (int column = 1; column <= count; column++) {
                columnNames.add(metaData.getColumnLabel(column));
                int type = metaData.getColumnType(column);
                // Only the first INTEGER, SMALLINT or BIGINT column is taken; for columns (name
                // VARCHAR, id INTEGER, year SMALLINT) idColumn becomes 1.
                if (idColumn < 0 && (type == Types.INTEGER || type == Types.SMALLINT || type == Types.BIGINT)) {
                    idColumn = column - 1;
                }
            }
            while (resultSet.next()) {
                Object[] row = new Object[count];
                for (int column = 1; column <= count; column++) {
                    Object value = resultSet.getObject(column);
                    if (value instanceof Number && column - 1 == idColumn) {
                        // Id values are narrowed to Integer, so they share one type whatever the
                        // SQL integer type.
                        value = Integer.valueOf(((Number) value).intValue());
                    } else if (value instanceof Double || value instanceof Float || value instanceof java.math.BigDecimal) {
                        value = new LocalizedNumber(owner, ((Number) value).doubleValue());
                    }
                    row[column - 1] = value;
                }
                rows.add(row);
            }
            resultSet.close();
        } catch (Exception e) {
            ErrorReport.process(e, owner.getTitle());
            return false;
        }
        createColumns();
        return true;
    }

    private void createColumns() {
        // With no table there is nothing to build, though the rows stay loaded.
        if (owner.table == null) {
            return;
        }
        fireTableStructureChanged();
        // A new header replaces the old one, so it needs its own mouse listener for sort clicks.
        owner.tableHeader = new ATableHeader(owner.table.getColumnModel());
        owner.table.setTableHeader(owner.tableHeader);
        owner.tableHeader.addMouseListener(new ColumnHeaderMouseListener(owner));
        for (int column = 0; column < getColumnCount(); column++) {
            // Model index equals position, with a starting width of 100.
            TableColumn tableColumn = new TableColumn(column, 100);
            tableColumn.setHeaderValue(getColumnName(column));
            tableColumn.setHeaderRenderer(owner.sortRenderer);
            owner.table.addColumn(tableColumn);
        }
        // Enabled only when an id column exists and at least one row was read.
        owner.firstButton.setEnabled(idColumn >= 0 && rows.size() > 0);
    }

    /** Sorts the rows by a column, descending when orderDown. */
    void toggleSort(int column, boolean orderDown) {
        sortColumn = column;
        Comparator<Object[]> comparator = (a, b) -> compare(a[column], b[column]);
        // Sorting the list itself means getValueAt's row index is already in sorted order.
        rows.sort(orderDown ? comparator.reversed() : comparator);
        fireTableDataChanged();
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            // Nulls sort first: null against a value gives -1, and two nulls give 0.
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof LocalizedNumber && b instanceof LocalizedNumber) {
            return Double.compare(((LocalizedNumber) a).value, ((LocalizedNumber) b).value);
        }
        // Values of one Comparable class use natural order; mixed classes compare as text, so
        // Integer 10 against String "9" compares "10" with "9" and gives a negative result.
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** Stops a query that is still running. */
    void execute() {
        try {
            if (statement != null) {
                statement.cancel();
            }
        } catch (Exception e) {
        }
    }

    void close() {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (Exception e) {
        }
        // Cleared even if close threw, so a later execute or close does nothing.
        statement = null;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        return rows.get(row)[column];
    }
}
