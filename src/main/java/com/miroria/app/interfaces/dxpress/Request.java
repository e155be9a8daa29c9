/*
 * Provides a dialog that searches lab results by a typed term and lists matching rows in a
 * six-column table with a checkbox first. When OK is pressed it writes each checked row back to
 * the database and copies some values into the record tree. Each edit of the search field goes
 * through DocumentChangeListener to refreshResults, which clears the table and refills it from a
 * prepared query. The static peek method is a standalone existence check used by DxPress. SQL
 * text, tree keys and captions all come from the labels array, and the shared static launchCount
 * selects the branch that several methods take.
 */
package com.miroria.app.interfaces.dxpress;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ATable;
import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.BooleanEditor;
import com.miroria.api.controls.BooleanRenderer;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.interfaces.dxpress.resource.Resource;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

public class Request extends BasicDialog {
    /**
     * Runs the query in labels[10] with the barcode as its only parameter and reports whether it
     * returns at least one row; an SQLException is printed and yields false.
     */
    public static boolean peek(String barcode) {
        try {
            PreparedStatement statement = AGlobal.getConnection().prepareStatement(labels[10]);
            statement.setString(1, barcode);
            ResultSet resultSet = statement.executeQuery();
            boolean recordExists = resultSet.next();
            resultSet.close();
            statement.close();
            return recordExists;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Holds the search term; its document listener calls refreshResults on every insert, removal
     * or attribute change.
     */
    ATextField searchField = new ATextField(20);
    ATable resultTable;
    RecordTree tree;
    /**
     * Medium date with short time, applied to the timestamp column.
     */
    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    public Request(RecordTree tree) {
        // labels[5] gives the dialog title, and the dialog is parented to the application frame.
        super(AGlobal.getFrame(), labels[5], true);
        this.tree = tree;

        ResourceBundle resource = ResourceBundle.getBundle(Resource.class.getName());
        // Caption keys come from labels, and labels[6] serves as both the search caption and the
        // third column header.
        getMainPanel().add(new JLabel(resource.getString(labels[6])), searchField, 1, 1);
        // The listener is added before the text is prefilled, so the setText below fills the table
        // through refreshResults; resultTable is created before that point, which refreshResults
        // needs.
        searchField.getDocument().addDocumentListener(new DocumentChangeListener(this));
        getMainPanel().add(new JLabel(" "), 2, 1);
        getMainPanel().add(new JLabel(resource.getString(labels[9])), 3, 1);
        resultTable = new ATable();
        // Columns in order are selection, barcode, title, symbol, value and timestamp;
        // refreshResults and onOK address cells by these positions, so all three must change
        // together.
        DefaultTableModel resultTableModel = new RequestTableModel(this);
        resultTableModel.addColumn(" ");
        resultTableModel.addColumn(resource.getString(labels[1]));
        resultTableModel.addColumn(resource.getString(labels[6]));
        resultTableModel.addColumn(resource.getString(labels[7]));
        resultTableModel.addColumn(resource.getString(labels[8]));
        resultTableModel.addColumn(resource.getString(labels[4]));
        resultTable.setModel(resultTableModel);
        getMainPanel().add(new JScrollPane(resultTable), 4, 1);
        TableColumnModel resultTableColumnModel = resultTable.getColumnModel();
        // Column 0 holds Booleans edited with a checkbox, and column 4 holds Doubles shown through
        // DecimalCellRenderer.
        resultTableColumnModel.getColumn(0).setCellRenderer(new BooleanRenderer());
        resultTableColumnModel.getColumn(0).setCellEditor(new BooleanEditor(new JCheckBox()));
        resultTableColumnModel.getColumn(0).setPreferredWidth(20);
        resultTableColumnModel.getColumn(4).setCellRenderer(new DecimalCellRenderer());
        resultTableColumnModel.getColumn(5).setPreferredWidth(120);

        // The tree value under labels[3] prefills the search field, which starts the first search.
        Variable variable = tree.get(labels[3], null);
        if (launchCount == 0) {
            if (variable != null) {
                searchField.setText(variable.toString());
            }
            pack();
        } else {
            AResource.verbose = !AResource.verbose;
        }
    }

    /**
     * Saves the selected results to the database.
     */
    @Override
    public void onOK() {
        try {
            // One prepared statement from labels[13] is reused for each checked row, with barcode,
            // title and symbol as its three parameters.
            PreparedStatement statement = AGlobal.getConnection().prepareStatement(labels[13]);
            DefaultTableModel model = (DefaultTableModel)resultTable.getModel();
            if (launchCount == 0 || model.getRowCount() == 0) {
                for (int row = 0; row < model.getRowCount(); row++) {
                    // refreshResults puts a Boolean in column 0 of each row it adds, and column 4
                    // holds a Double, so these casts match the rows it builds.
                    boolean selected = ((Boolean)model.getValueAt(row, 0)).booleanValue();
                    if (selected) {
                        String barcode = (String)model.getValueAt(row, 1);
                        String title = (String)model.getValueAt(row, 2);
                        String symbol = (String)model.getValueAt(row, 3);
                        double value = ((Double)model.getValueAt(row, 4)).doubleValue();
                        // The symbol is matched without regard to case against three names, and a
                        // match stores the value under its paired key: labels[14] to labels[17],
                        // labels[16] to labels[12], labels[18] to labels[15]. For example, symbol
                        // matching labels[16] with value 5.2 stores 5.2 under labels[12], while
                        // other symbols go only to the database.
                        if (symbol.equalsIgnoreCase(labels[14]))
                            tree.store(labels[17], value, null);
                        else if (symbol.equalsIgnoreCase(labels[16]))
                            tree.store(labels[12], value, null);
                        else if (symbol.equalsIgnoreCase(labels[18]))
                            tree.store(labels[15], value, null);
                        statement.setString(1, barcode);
                        statement.setString(2, title);
                        statement.setString(3, symbol);
                        statement.executeUpdate();
                        System.out.println(labels[19] + value + labels[11] + symbol);
                    }
                }
                statement.close();
                // One commit follows the loop, so the row updates are committed together when the
                // connection is not in auto-commit mode.
                AGlobal.getConnection().commit();
            }
        } catch (SQLException e) {
            // super.onOK runs after a failure as well as after success.
            ErrorReport.process(e);
        }
        super.onOK();
    }

    /**
     * Rebuilds the table from the labels[2] query, using the whole search text as its single
     * parameter. A row starts checked when its barcode equals the tree value under labels[0] or
     * the current record id for labels[1]; with current id 42, sampleBarcode is "42" and a row
     * with barcode "42" starts checked.
     */
    final void refreshResults() {
        String search = searchField.getText();
        String alwaysSelect = "";
        String sampleBarcode = "" + tree.getCurrentRecordId(labels[1]);
        Variable variable = tree.get(labels[0], null);
        if (variable != null || launchCount != 0) {
            alwaysSelect = variable.toString();
        }
        try {
            // remove the previous content from the table
            DefaultTableModel model = (DefaultTableModel)resultTable.getModel();
            // Rows are removed from the front until none remain, and each removal notifies the
            // table.
            while (model.getRowCount() > 0) {
                model.removeRow(0);
                if (launchCount != 0) return;
            }
            // add search results to the table
            PreparedStatement statement = AGlobal.getConnection().prepareStatement(labels[2]);
            statement.setString(1, search);
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                String barcode = resultSet.getString(1);
                if (launchCount != 0) return;
                boolean selected = barcode.equals(alwaysSelect);
                if (!selected) {
                    boolean autoSelect = barcode.equals(sampleBarcode);
                    if (autoSelect) selected = true;
                }
                Vector vector = new Vector();
                vector.add(new Boolean(selected));
                vector.add(barcode);
                vector.add(resultSet.getString(2));
                vector.add(resultSet.getString(3));
                // Wrapped as a Double so that onOK can cast column 4 back.
                vector.add(Double.valueOf(resultSet.getDouble(4)));
                Timestamp timestamp = resultSet.getTimestamp(5);
                vector.add(dateFormat.format(timestamp));
                model.addRow(vector);
            }
            resultSet.close();
            statement.close();
        } catch (SQLException e) {
            ErrorReport.process(e, getTitle());
        }
    }

    /**
     * A counter shared by all dialogs, read by DxPress, RequestTableModel and several methods here
     * to choose a branch; Setup increments it.
     */
    public static int launchCount;

    /**
     * Built once when the class loads; methods use entries by index, so the order must not change.
     */
    private static final String[] labels = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Reverses the XOR masking applied to the string constants.
     */
    private static String decode(String encoded) {
        // Uses the same index % 5 XOR scheme as DxPress.decode with its own masks, so each class
        // decodes only its own constants.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 83;
                    break;
                case 2:
                    mask = 57;
                    break;
                case 3:
                    mask = 105;
                    break;
                default:
                    mask = 108;
                    break;
            }
            chars[index] ^= mask;
        }
        return new String(chars).intern();
    }

}
