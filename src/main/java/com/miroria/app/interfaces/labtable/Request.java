/*
 * Modal dialog that searches a lab table through the connection LabTable provides and copies
 * chosen values into the RecordTree. Each edit of the search field goes through
 * SearchFieldListener to reloadResults, which rebuilds the query and refills the result table;
 * rows whose id equals the current record id start out checked. On OK, the amount of every checked
 * row, scaled by its LabEntry weight, is stored under that entry's label. peek applies the same
 * filters without the dialog and only reports whether any row exists. Query and resource texts
 * come from a static string table filled when the class loads.
 */
package com.miroria.app.interfaces.labtable;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ATable;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.BooleanEditor;
import com.miroria.api.controls.BooleanRenderer;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.interfaces.dxpress.resource.Resource;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class Request extends BasicDialog {
    LabTable labTable;
    RecordTree recordTree;
    ATextField searchField = new ATextField(20);
    ATable resultTable;
    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    /**
     * Reads the static string table, which is filled before any instance field initializer runs;
     * the constructor later caps it at three fraction digits.
     */
    DecimalFormat decimalFormat = new DecimalFormat(strings[13]);

    // Texts are kept XOR-encoded in the class and decoded once on load.
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Each character is XORed with one of five keys chosen by its position modulo 5, so index 7
     * uses key 39 and index 10 uses key 97 again; interning lets equal texts share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    // Checks whether the lab table holds at least one row matching the given search text and record id.
    public static boolean peek(LabTable labTable, String ti, String te) {
        // With search filtering on, a null search text means there is nothing to match, so false
        // is returned without connecting; likewise a null id when id filtering is on.
        if (ti != null || !labTable.searchFilter) {
            if (te == null && labTable.idFilter) return false;
            Connection cn = labTable.connect();
            if (cn == null) return false;
            try {
                StringBuilder sb = new StringBuilder(strings[0]);
                sb.append(labTable.idColumn);
                sb.append(strings[6]);
                sb.append(labTable.tableName);
                // Filter clauses are appended only for the enabled flags and joined by strings[7]
                // when one already exists, so the count of parameters matches the enabled filters.
                StringBuilder sbw = new StringBuilder();
                if (labTable.searchFilter) {
                    sbw.append(labTable.searchColumn).append(strings[3]);
                }
                if (labTable.idFilter) {
                    if (sbw.length() > 0) {
                        sbw.append(strings[7]);
                    }
                    sbw.append(labTable.idColumn).append(strings[3]);
                }
                if (labTable.dateOffset != 0) {
                    if (sbw.length() > 0) {
                        sbw.append(strings[7]);
                    }
                    sbw.append(labTable.dateColumn).append(strings[1]);
                }
                if (labTable.secondDateOffset != 0) {
                    if (sbw.length() > 0) {
                        sbw.append(strings[7]);
                    }
                    sbw.append(labTable.dateColumn).append(strings[9]);
                }
                sb.append(strings[4]).append(sbw);
                PreparedStatement ps = cn.prepareStatement(sb.toString());
                // Values must be bound in the same order the clauses were appended above: search
                // text, id, first date, second date.
                int params = 1;
                if (labTable.searchFilter) {
                    ps.setString(params++, ti);
                }
                if (labTable.idFilter) {
                    ps.setString(params++, te);
                }
                if (labTable.dateOffset != 0) {
                    // The cut-off date is today minus the offset in days, so an offset of 7 binds
                    // the date seven days ago; an offset of 0 adds no clause at all.
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DAY_OF_MONTH, -labTable.dateOffset);
                    ps.setDate(params++, new Date(c.getTimeInMillis()));
                }
                if (labTable.secondDateOffset != 0) {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.DAY_OF_MONTH, -labTable.secondDateOffset);
                    ps.setDate(params++, new Date(c.getTimeInMillis()));
                }
                ResultSet results = ps.executeQuery();
                // Only the first row is needed, because the caller is told just whether at least
                // one row exists.
                boolean result = results.next();
                results.close();
                ps.close();
                return result;
            } catch (SQLException sqle) {
                // Query errors are printed and turned into false, so callers cannot tell a failure
                // from an empty result.
                sqle.printStackTrace();
                return false;
            } finally {
                try {
                    cn.close();
                } catch (SQLException ignored) {
                }
            }
        }
        return false;
    }

    public Request(LabTable labTable, RecordTree recordTree) {
        // Modal dialog on the application frame, titled with the lab table's title.
        super(AGlobal.getFrame(), labTable.title, true);
        this.labTable = labTable;
        this.recordTree = recordTree;
        decimalFormat.setMaximumFractionDigits(3);
        ResourceBundle resourceBundle = ResourceBundle.getBundle(Resource.class.getName());
        getMainPanel().add(new JLabel(resourceBundle.getString(strings[14])),
                searchField, 1, 1);
        // The listener is attached before the field is prefilled below, so setting that text also
        // goes through reloadResults.
        searchField.getDocument().addDocumentListener(new SearchFieldListener(this));
        getMainPanel().add(new JLabel(" "), 2, 1);

        getMainPanel().add(new JLabel(resourceBundle.getString(strings[11])), 3, 1);

        resultTable = new ATable();
        // Column order is fixed here and relied on by reloadResults and onOK: 0 check mark, 1
        // record id, 2 search value, 3 entry key, 4 amount, 5 date.
        DefaultTableModel resultTableModel = new EditableTableModel(this);
        resultTableModel.addColumn(" ");
        resultTableModel.addColumn(resourceBundle.getString(strings[5]));
        resultTableModel.addColumn(resourceBundle.getString(strings[14]));
        resultTableModel.addColumn(resourceBundle.getString(strings[10]));
        resultTableModel.addColumn(resourceBundle.getString(strings[16]));
        resultTableModel.addColumn(resourceBundle.getString(strings[15]));
        resultTable.setModel(resultTableModel);
        getMainPanel().add(new JScrollPane(resultTable), 4, 1);
        TableColumnModel columnModel = resultTable.getColumnModel();
        columnModel.getColumn(0).setCellRenderer(new BooleanRenderer());
        columnModel.getColumn(0).setCellEditor(new BooleanEditor(new JCheckBox()));
        columnModel.getColumn(0).setPreferredWidth(20);
        columnModel.getColumn(1).setPreferredWidth(120);
        columnModel.getColumn(2).setPreferredWidth(100);
        columnModel.getColumn(3).setPreferredWidth(100);
        columnModel.getColumn(5).setPreferredWidth(140);
        resultTable.getColumnModel().getColumn(4).setCellRenderer(new AmountCellRenderer(this));

        // A stored search term from the record tree prefills the field.
        Variable rtVariable = recordTree.get(strings[12], null);
        if (rtVariable != null) searchField.setText(rtVariable.toString());
        // Without a search filter the query needs no typed text, so results are loaded at once;
        // with the filter they wait for the field to change.
        if (!labTable.searchFilter) reloadResults();

        pack();
    }

    public void onOK() {
        DefaultTableModel resultTableModel = (DefaultTableModel) resultTable.getModel();
        // Values are read back by column position: a Boolean mark in 0, the entry key in 3 and a
        // Double amount in 4, as reloadResults puts them.
        for (int i = 0; i < resultTableModel.getRowCount(); i++) {
            if ((Boolean) resultTableModel.getValueAt(i, 0)) {
                String orderId = (String) resultTableModel.getValueAt(i, 3);
                LabEntry labEntry = labTable.entryForKey(orderId);
                double amount = (Double) resultTableModel.getValueAt(i, 4);
                // A weight of 0.0 means no scaling: amount 12.5 with weight 0.1 stores 1.25, while
                // weight 0.0 stores 12.5.
                if (labEntry.weight != 0.0) amount *= labEntry.weight;
                // Each stored value is logged to standard output with the table title and entry
                // key.
                recordTree.store(labEntry.label, amount, null);
                System.out.println(labTable.title + strings[18] + amount + strings[17] + orderId);
            }
        }
        super.onOK();
    }

    /** The record's id, as the lab table knows it. */
    static String recordId(RecordTree recordTree) {
        // Starts from the record tree's current id converted to text and lets a variable under
        // strings[8] replace it when present.
        String term2 = recordTree.getCurrentRecordId(strings[5]) + "";
        Variable ov = recordTree.get(strings[8], null);
        if (ov != null) term2 = ov.toString();
        return term2;
    }

    final void reloadResults() {
        String term1, term2;
        term1 = searchField.getText();
        term2 = recordId(recordTree);
        Connection cn = null;
        try {
            DefaultTableModel resultTableModel = (DefaultTableModel) resultTable.getModel();
            // Rows are cleared before connecting, so when no connection is available the table
            // stays empty.
            while (resultTableModel.getRowCount() > 0) {
                resultTableModel.removeRow(0);
            }
            StringBuilder sb = new StringBuilder(strings[0]);
            sb.append(labTable.idColumn);
            sb.append("");
            sb.append(labTable.searchColumn);
            sb.append("");
            sb.append(labTable.codeColumn);
            sb.append("");
            sb.append(labTable.valueColumn);
            sb.append("");
            sb.append(labTable.dateColumn);
            // The extra column is selected only when it is configured and non-empty.
            if (labTable.extraColumn != null && labTable.extraColumn.length() > 0) {
                sb.append("");
                sb.append(labTable.extraColumn);
            }
            sb.append(strings[6]);
            sb.append(labTable.tableName);
            // Filter clauses are built the same way as in peek, and the binding block below must
            // keep the same order.
            StringBuilder sbw = new StringBuilder();
            if (labTable.searchFilter) {
                sbw.append(labTable.searchColumn).append(strings[3]);
            }
            if (labTable.idFilter) {
                if (sbw.length() > 0) {
                    sbw.append(strings[7]);
                }
                sbw.append(labTable.idColumn).append(strings[3]);
            }
            if (labTable.dateOffset != 0) {
                if (sbw.length() > 0) {
                    sbw.append(strings[7]);
                }
                sbw.append(labTable.dateColumn).append(strings[1]);
            }
            if (labTable.secondDateOffset != 0) {
                if (sbw.length() > 0) {
                    sbw.append(strings[7]);
                }
                sbw.append(labTable.dateColumn).append(strings[9]);
            }
            sb.append(strings[4]).append(sbw);
            // The statement ends with strings[2] followed by the date column.
            sb.append(strings[2]).append(labTable.dateColumn);
            cn = labTable.connect();
            if (cn == null) return;
            PreparedStatement ps = cn.prepareStatement(sb.toString());
            int params = 1;
            if (labTable.searchFilter) {
                ps.setString(params++, term1);
            }
            if (labTable.idFilter) {
                ps.setString(params++, term2);
            }
            if (labTable.dateOffset != 0) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, -labTable.dateOffset);
                ps.setDate(params++, new Date(c.getTimeInMillis()));
            }
            if (labTable.secondDateOffset != 0) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, -labTable.secondDateOffset);
                ps.setDate(params++, new Date(c.getTimeInMillis()));
            }
            ResultSet results = ps.executeQuery();
            while (results.next()) {
                String trid = results.getString(1);
                // Rows for the record currently open come back checked so that OK copies them
                // without a further click.
                boolean selected = trid.equals(term2);
                Vector row = new Vector();
                row.add(selected);
                row.add(trid);
                row.add(results.getString(2));
                LabEntry labEntry = labTable.entryForCode(results.getString(3));
                // Rows whose code has no LabEntry are left out of the table.
                if (labEntry == null) continue;
                row.add(labEntry.key);
                // JDBC getDouble gives 0.0 for a SQL NULL, so empty values show and store as zero.
                row.add(results.getDouble(4));
                Timestamp ts = results.getTimestamp(5);
                row.add(dateFormat.format(ts));
                resultTableModel.addRow(row);
            }
            results.close();
            ps.close();
        } catch (SQLException sqle) {
            // Errors are reported with the dialog title, and the rows added before the failure
            // stay in the table.
            ErrorReport.process(sqle, getTitle());
        } finally {
            try {
                if (cn != null) cn.close();
            } catch (SQLException ignored) {
            }
        }
    }
}
