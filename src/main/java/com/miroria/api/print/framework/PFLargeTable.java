/*
 * Reads the result set's metadata to build one column descriptor per result column, then asks the
 * report for a new table, declares those columns on it, and feeds it an optional bold label row
 * followed by every data row. All of the work happens in the constructor, which moves the result
 * set cursor to its end.
 */
package com.miroria.api.print.framework;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

/**
 * Prints a whole result set as a table of the report: one column per result column, numbers aligned right, with the
 * column labels as the first row when asked.
 */
public class PFLargeTable {

    /**
     * Column descriptors in result order, filled and used only by the constructor.
     */
    private final ArrayList<LargeTableColumn> columns = new ArrayList<LargeTableColumn>();

    public PFLargeTable(Report report, ResultSet resultSet, boolean withLabels) throws SQLException {
        ResultSetMetaData meta = resultSet.getMetaData();
        int count = meta.getColumnCount();
        ArrayList<String> labels = new ArrayList<String>();
        for (int i = 1; i <= count; i++) {
            LargeTableColumn column = new LargeTableColumn(this);
            column.setLabel(meta.getColumnLabel(i));
            column.setType(meta.getColumnType(i));
            column.setTypeName(meta.getColumnTypeName(i));
            column.setAlignment(isNumber(meta.getColumnType(i)) ? PFAlignment.RIGHT_JUSTIFIED : PFAlignment.LEFT_JUSTIFIED);
            // Every column gets an equal share of the page width, e.g. a 540pt page with 4 columns
            // gives each column 135pt; with no columns the loop never runs, so nothing is divided.
            column.setMaxWidth(new PFInchUnit().setPoints(report.getPageWidth().getPoints() / count));
            columns.add(column);
            labels.add(meta.getColumnLabel(i));
        }
        PFTable table = report.addTable();
        for (LargeTableColumn column : columns)
            table.addColumn(column.getMaxWidth(), column.getAlignment());
        if (withLabels) {
            // The report's bold setting is saved and restored around the label row, so only the
            // labels are bold and the data rows keep the caller's setting.
            boolean bold = report.getBold();
            report.setBold(true);
            table.addRow(labels.iterator());
            report.setBold(bold);
        }
        while (resultSet.next()) {
            ArrayList<Object> row = new ArrayList<Object>();
            for (int i = 1; i <= count; i++) {
                Object value = resultSet.getObject(i);
                // SQL NULL becomes an empty string, so every row hands the table exactly count
                // cells.
                row.add(value == null ? "" : value);
            }
            table.addRow(row.iterator());
        }
    }

    /**
     * True only for the nine numeric JDBC types listed; any other type, such as VARCHAR or DATE,
     * is left aligned.
     */
    private static boolean isNumber(int type) {
        switch (type) {
            case Types.BIGINT:
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.INTEGER:
            case Types.NUMERIC:
            case Types.REAL:
            case Types.SMALLINT:
            case Types.TINYINT:
                return true;
            default:
                return false;
        }
    }
}
