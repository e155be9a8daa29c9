/*
 * Table model for a patient list. It fills rows either from a JDBC ResultSet or from an
 * HISInterface record cursor, and tracks the longest text seen in each column to size the columns
 * of the shared PatientTable. Neither insert method removes existing rows; clear() empties the
 * model and resets the table's selection and sort header. After every load the sort is reset by
 * passing -1 to sortByColumn. Lookup keys, property names and message keys come from the masked
 * strings array, which is decoded once when the class loads.
 */
package com.miroria.app.plist;

import com.miroria.api.controls.SortButtonRenderer;
import com.miroria.api.controls.SortableTableModel;
import com.miroria.api.controls.TableDate;
import com.miroria.api.data.DataMap;
import com.miroria.api.framework.HISInterface;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.app.plist.resource.Resource;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

class PatientTableModel extends SortableTableModel {
    /**
     * Decoded strings looked up by index in resolveFieldValue and in both insert methods.
     */
    private static final String[] strings;
    private static final long serialVersionUID = -6813964054927656448L;
    /**
     * The table this model belongs to; its column model, selection and header are adjusted
     * directly by clear and both insert methods.
     */
    final PatientTable table;

    static {
        strings = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
    }

    // Strings are stored masked; each character is XORed with a five-character key.
    private static String decode(String encoded) {
        // The array from toCharArray is changed in place. Cycling i % 5 picks the key element, so
        // the key pattern repeats every five characters. Interning makes equal decoded strings
        // share one instance.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Starts with zero rows; rows come only from the insert methods.
     */
    public PatientTableModel(PatientTable table, String[] columnNames) {
        super(columnNames, 0);
        this.table = table;
    }

    @Override
    public void clear() {
        // Rows are removed one at a time from index 0 until the starting count is used up. If this
        // throws, the error is reported and the reset steps below still run.
        try {
            int rowCount = this.getRowCount();
            while (rowCount-- > 0) {
                this.removeRow(0);
            }
        } catch (Exception e) {
            ErrorReport.process(e);
        }

        // Passing -1 to both the model sort and the header renderer leaves no column marked as
        // sorted. The header is repainted so the cleared indicator shows.
        this.table.clearSelection();
        ((PatientTableModel) this.table.getModel()).sortByColumn(-1, true);
        ((SortButtonRenderer) this.table.getColumnModel().getColumn(0).getHeaderRenderer()).setSelectedColumn(-1);
        this.table.getTableHeader().repaint();
    }

    public int insert(ResultSet resultSet) {
        // The table's column count decides how many result set columns are read. Model column k is
        // read from result set column k+1, because JDBC columns start at 1.
        int columnCount = this.table.getColumnModel().getColumnCount();
        int[] widths = new int[columnCount];

        try {
            while (resultSet.next()) {
                Object[] row = new Object[columnCount];
                // The first result set column always goes into model column 0 as an Integer. Its
                // width is never measured, so column 0 always gets the minimum width of 40.
                row[0] = new Integer(resultSet.getInt(1));
                ResultSetMetaData metaData = resultSet.getMetaData();

                for (int column = 1; column < columnCount; column++) {
                    int columnType = metaData.getColumnType(column + 1);
                    // The cases match the java.sql.Types codes: BIT becomes Boolean; TINYINT,
                    // INTEGER and SMALLINT become Integer; NUMERIC, DECIMAL, FLOAT, REAL and
                    // DOUBLE become Double; DATE and TIMESTAMP become TableDate. Any other type is
                    // read as a String.
                    switch (columnType) {
                        case -7:
                            row[column] = new Boolean(resultSet.getBoolean(column + 1));
                            break;
                        case -6:
                        case 4:
                        case 5:
                            row[column] = new Integer(resultSet.getInt(column + 1));
                            break;
                        case 2:
                        case 3:
                        case 6:
                        case 7:
                        case 8:
                            row[column] = new Double(resultSet.getDouble(column + 1));
                            break;
                        case 91:
                        case 93:
                            Date date = resultSet.getDate(column + 1);
                            if (date != null) {
                                row[column] = new TableDate(date.getTime());
                            } else {
                                row[column] = null;
                            }
                            break;
                        default:
                            String value = resultSet.getString(column + 1);
                            row[column] = value;
                            // The regrouping applies only when the locale country and the
                            // lowercased column name both match the stored strings, and the
                            // trimmed value is exactly ten characters. For example, "1234567890"
                            // becomes "123 456 7890".
                            if (Lang.getCurrentLocale().getCountry().equals(strings[12])
                                    && strings[13].equals(metaData.getColumnName(column + 1).toLowerCase())
                                    && value != null
                                    && value.trim().length() == 10) {
                                // Split ten-character values into groups of three, three and four
                                StringBuffer buffer = new StringBuffer(15);
                                buffer.append(value.substring(0, 3)).append(' ');
                                buffer.append(value.substring(3, 6)).append(' ');
                                buffer.append(value.substring(6, 10));
                                row[column] = buffer.toString();
                            }
                            break;
                    }

                    // Width is measured in characters of toString(), after any regrouping, so the
                    // spaces added there count.
                    Object cell = row[column];
                    if (cell != null) {
                        String text = cell.toString();
                        if (text != null && text.length() > widths[column]) {
                            widths[column] = text.length();
                        }
                    }
                }

                this.addRow(row);
            }
        } catch (Exception e) {
            ErrorReport.process(e);
        }

        for (int column = 0; column < columnCount; column++) {
            // Each column is ten units per character, with a floor of 40. A longest text of 7
            // gives 70; a longest text of 3 gives 30, which is raised to 40.
            this.table.getColumnModel().getColumn(column).setPreferredWidth(Math.max(widths[column] * 10, 40));
        }

        ((PatientTableModel) this.table.getModel()).sortByColumn(-1, true);
        return this.getRowCount();
    }

    public int insert(HISInterface his) {
        int columnCount = this.table.getColumnModel().getColumnCount();
        int[] widths = new int[columnCount];
        AResource bundle = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
        // noFieldFound records whether any record lacked the first configured field. missingField
        // keeps only the most recent field name that was missing.
        boolean noFieldFound = false;
        String missingField = null;

        while (his.next()) {
            try {
                // The field is resolved before the lookup, so a record with a missing field throws
                // here and is skipped without a row being added.
                Object value = this.resolveFieldValue(his);
                int patientId = his.lookupPatient();
                Vector row = new Vector();
                // A lookup result of 0 is shown as an empty cell rather than 0.
                row.add(patientId == 0 ? null : new Integer(patientId));
                row.add(value);
                // The columns that follow are appended only when their settings are on, so the
                // row's length and the position of each value depend on those flags. Columns 4 and
                // 5 get empty placeholders.
                if (!Lang.isSingleName()) {
                    row.add(his.getObject(strings[3]));
                }

                java.util.Date date = (java.util.Date) his.getObject(strings[11]);
                if (date == null) {
                    row.add(null);
                } else {
                    row.add(new TableDate(date.getTime()));
                }

                if (PatientList.getColumnStatus(1)) {
                    row.add(his.getObject(strings[9]));
                }
                if (PatientList.getColumnStatus(6)) {
                    row.add(his.getObject(strings[8]));
                }
                if (PatientList.getColumnStatus(2)) {
                    row.add(his.getObject(strings[7]));
                }
                if (PatientList.getColumnStatus(3)) {
                    row.add(his.getObject(strings[6]));
                }
                if (PatientList.getColumnStatus(4)) {
                    row.add(null);
                }
                if (PatientList.getColumnStatus(5)) {
                    row.add(null);
                }

                for (int column = 0; column < row.size(); column++) {
                    Object cell = row.get(column);
                    if (cell != null) {
                        String text = cell.toString();
                        if (text != null && text.length() > widths[column]) {
                            widths[column] = text.length();
                        }
                    }
                }

                this.addRow(row);
            } catch (DefaultMissingFieldException e) {
                missingField = e.getMissingField();
                noFieldFound = true;
            } catch (MissingFieldException e) {
                missingField = e.getMissingField();
            }
        }

        for (int column = 0; column < columnCount; column++) {
            this.table.getColumnModel().getColumn(column).setPreferredWidth(Math.max(widths[column] * 10, 40));
        }

        ((PatientTableModel) this.table.getModel()).sortByColumn(-1, true);

        // Only one report is written, however many records failed. A missing first field takes
        // precedence over the message that names a specific field.
        if (noFieldFound) {
            ErrorReport.write(bundle.getString(strings[10]), bundle.getString(strings[4]));
        } else if (missingField != null) {
            Object[] arguments = new Object[]{missingField};
            ErrorReport.write(MessageFormat.format(bundle.getString(strings[5]), arguments), bundle.getString(strings[4]));
        }

        return this.getRowCount();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Every cell is read-only.
        return false;
    }

    // Returns the value of the first configured field; every listed field must be present.
    private Object resolveFieldValue(HISInterface his) throws MissingFieldException {
        // The stored prefix string is joined to the configured property value, which defaults to
        // empty, and the result is split with String.split. The separator is therefore treated as
        // a regular expression.
        Object result = null;
        String fieldList = strings[2] + AProperties.get(strings[0], "");
        DataMap seen = new DataMap();
        String[] fields = fieldList.split(strings[1]);

        for (int i = 0; i < fields.length; i++) {
            String field = fields[i].trim();
            // Blank entries are skipped, and the DataMap skips names already seen. With a list "a,
            // b, a", only a and b are read.
            if (field != null && field.length() > 0 && !seen.containsKey(field)) {
                seen.put(field, field);
                Object value = his.getObject(field);
                if (value == null) {
                    // result is still null only for the first distinct field, so a missing first
                    // field throws DefaultMissingFieldException. A missing later field throws
                    // MissingFieldException with that field's name.
                    if (result == null) {
                        throw new DefaultMissingFieldException(this.table);
                    }
                    throw new MissingFieldException(this.table, field);
                }
                if (result == null) {
                    result = value;
                }
            }
        }

        // The result is the first field's value. It is null only when the list has no non-blank
        // entries.
        return result;
    }
}
