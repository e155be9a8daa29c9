/*
 * Swing panel that lists scripts in a table backed by ScriptTableModel, reloads them whenever the
 * panel is shown, and imports a script text file into the database. The import button goes through
 * SetupActionListener and the clear button through ModelReloadListener, both holding this panel.
 * importScript reads the file line by line and gathers each block from a start line through a line
 * holding the end marker. It pulls quoted attribute values out of those lines and updates the row
 * with the given id, inserting it when no row changed. showChartForSelectedRow shows the chart
 * whose id sits in the selected model row, and saveSettings stores the option controls through
 * AProperties.
 */
package com.miroria.app.setup;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.chart.Chart;
import com.miroria.api.chart.Graph;
import com.miroria.api.controls.AButton;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.APanel;
import com.miroria.api.controls.ARadioButton;
import com.miroria.api.controls.ATableHeader;
import com.miroria.api.controls.BooleanEditor;
import com.miroria.api.controls.BooleanRenderer;
import com.miroria.api.help.AHelp;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.db.SqlString;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Statement;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class SqlImportPanel extends JPanel {
    JTable table = new JTable();
    AButton importButton = new AButton();
    AButton clearButton = new AButton();
    ARadioButton replaceRadio = new ARadioButton();
    ARadioButton skipRadio = new ARadioButton();
    AComboBox modeCombo = new AComboBox();

    public SqlImportPanel() {
        AHelp.setHelpId(this, strings[29]);

        // The result of this check decides whether the option radios, mode combo and clear button
        // are added; when it fails they are still created but never shown.
        boolean hasAccess = AGlobal.checkCurrentUserAccess(1);
        // With false the overridden setVisible skips the reload, which matters here because the
        // ScriptTableModel is installed only further down and a reload would fail its cast.
        setVisible(false);
        setLayout(new BorderLayout());
        add(new JScrollPane(table), strings[30]);

        JPanel actionPanel = new JPanel();
        actionPanel.add(importButton);
        importButton.setText(SetupDialog.getResource().getString(strings[25]));
        actionPanel.add(new JLabel(strings[23]));

        if (hasAccess) {
            actionPanel.add(new JLabel(SetupDialog.getResource().getString(strings[28])));
            actionPanel.add(replaceRadio);
            actionPanel.add(skipRadio);
            replaceRadio.setText(SetupDialog.getResource().getString(strings[33]));
            skipRadio.setText(SetupDialog.getResource().getString(strings[26]));

            ButtonGroup toggleGroup = new ButtonGroup();
            toggleGroup.add(replaceRadio);
            toggleGroup.add(skipRadio);

            // A missing or empty stored property selects skip; any other stored value selects
            // replace.
            if (AProperties.get(strings[24], "").equals(""))
                skipRadio.setSelected(true);
            else
                replaceRadio.setSelected(true);

            actionPanel.add(new JLabel(strings[31]));
            actionPanel.add(modeCombo);
            modeCombo.addItem(SetupDialog.getResource().getString(strings[36]));
            modeCombo.addItem(SetupDialog.getResource().getString(strings[27]));
            modeCombo.addItem(SetupDialog.getResource().getString(strings[34]));

            // The stored index is applied only when it falls in 0..2, the three items just added;
            // otherwise the combo keeps its own default selection.
            int comboIndex = AProperties.getInt(strings[35], 0);
            if (comboIndex >= 0 && comboIndex < 3) {
                modeCombo.setSelectedIndex(comboIndex);
            }

            actionPanel.add(new JLabel(strings[31]));
            actionPanel.add(clearButton);
            clearButton.setText(SetupDialog.getResource().getString(strings[32]));
        }

        add(actionPanel, strings[22]);

        // Single selection keeps exactly one row for showChartForSelectedRow to read.
        DefaultListSelectionModel selModel = new DefaultListSelectionModel();
        selModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setSelectionModel(selModel);
        table.setColumnSelectionAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setRowSelectionAllowed(true);
        table.setShowVerticalLines(false);

        ScriptTableModel tableModel = new ScriptTableModel(this);
        table.setModel(tableModel);

        ATableHeader tableHeader = new ATableHeader(table.getColumnModel());
        table.setTableHeader(tableHeader);
        // With a row sorter, view rows can differ from model rows, so callers must convert indices
        // before reading the model.
        table.setAutoCreateRowSorter(true);

        TableColumnModel colModel = table.getColumnModel();
        // Column 0 holds a checkbox, fixed at 20 pixels wide by its max width.
        TableColumn col = colModel.getColumn(0);
        col.setCellRenderer(new BooleanRenderer());
        col.setCellEditor(new BooleanEditor(new JCheckBox()));
        col.setWidth(20);
        col.setMaxWidth(20);

        col = colModel.getColumn(1);
        col.setWidth(80);

        col = colModel.getColumn(2);
        col.setWidth(60);

        importButton.addActionListener(new SetupActionListener(this));
        clearButton.addActionListener(new ModelReloadListener(this, tableModel));
    }

    /**
     * Reloads the table each time the panel is shown and selects the first row.
     *
     * @param visible visible / invisible
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        // The model reloads only when the panel becomes visible, so hiding it keeps the current
        // rows.
        if (visible) {
            ScriptTableModel tableModel = (ScriptTableModel) table.getModel();
            tableModel.load();
            // The first row is selected only if rows exist, since JTable rejects a selection
            // interval outside an empty table.
            if (table.getRowCount() > 0)
                table.setRowSelectionInterval(0, 0);
        }
    }

    /**
     * Returns the model index of the selected row, or -1 when nothing is selected. The chart id is
     * read from model column 4, and a modal dialog opens only when Chart.getChart finds it; the
     * index is returned either way.
     */
    int showChartForSelectedRow() {
        int i = table.getSelectedRow();
        if (i >= 0)
            i = table.convertRowIndexToModel(i);
        else
            return -1;

        ScriptTableModel tableModel = (ScriptTableModel) table.getModel();
        Integer nextRecordId = (Integer) tableModel.getValueAt(i, 4);

        Chart chart = Chart.getChart(nextRecordId.intValue());
        if (chart != null) {
            JDialog dialog = new JDialog(AGlobal.getFrame(), true);
            dialog.setContentPane(new APanel());
            Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
            // The dialog covers 40% of the screen width and 75% of its height, placed near the
            // right edge: a 1920x1080 screen gives 768x810 at x 1142, y 50.
            dialog.setSize(size.width * 4 / 10, size.height * 3 / 4);
            dialog.setLocation(size.width * 6 / 10 - 10, 50);

            Graph graph = new Graph();
            dialog.getContentPane().setLayout(new BorderLayout());
            dialog.getContentPane().add(graph, strings[30]);
            dialog.addKeyListener(new EscapeKeyAdapter(this, dialog));

            graph.setChart(chart, new Calculator(null));
            // With no main frame the dialog is built but never shown.
            if (AGlobal.getFrame() != null)
                dialog.setVisible(true);
        }

        return i;
    }

    /**
     * Writes the radio choice and the combo index under the same property keys the constructor
     * reads back; the index is stored as text and later parsed by getInt.
     */
    void saveSettings() {
        AProperties.set(strings[24], skipRadio.isSelected() ? "" : "");
        AProperties.set(strings[35], "" + modeCombo.getSelectedIndex());
    }

    /**
     * Reads scriptFile and applies each block as one update-or-insert through a single Statement.
     * It returns the counters even after a failure, holding whatever was counted before it.
     */
    SessionCounters importScript(File scriptFile) {
        // The schema name comes from a system property, with a built-in default when the property
        // is unset.
        String nextSchema = System.getProperty(strings[1], strings[9]);
        SessionCounters counters = new SessionCounters(this);

        try {
            Statement statement = AGlobal.getConnection().createStatement();
            BufferedReader scriptReader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(scriptFile)));
            String scriptLine = null;
            boolean finished = false;

            while (!finished) {
                scriptLine = scriptReader.readLine();

                if (scriptLine == null) {
                    finished = true;
                    break;
                }

                // A line with this prefix shows its text from index 9 up to 10 characters before
                // the end: a 25-character line shows characters 9 to 14. Such a line must be at
                // least 19 characters long, or substring throws and the catch below rolls back.
                if (scriptLine.startsWith(strings[20])) {
                    int answer = JOptionPane.showConfirmDialog(this,
                            scriptLine.substring(9, scriptLine.length() - 10).trim(),
                            clearButton.getText(),
                            JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
                    // Any answer but OK returns at once, before the commit and close steps further
                    // down.
                    if (answer != 0) // cancel
                        return counters;

                    continue;
                }

                // Only a line longer than 7 characters that holds this marker can start a block;
                // every other line outside a block is ignored.
                if (scriptLine.length() <= 7 || !scriptLine.contains(strings[15])) {
                    continue;
                }

                String scriptText = scriptLine;
                int lastRecordId = 0;
                // Each attribute value starts a fixed number of characters past its marker and
                // runs to the next double quote. A marker at index 10 with offset 4 starts the
                // value at 14. A missing closing quote or a non-numeric id throws and sends the
                // import to the rollback.
                int recordIdIndex = scriptLine.indexOf(strings[19]);
                if (recordIdIndex >= 0) {
                    String record = scriptLine.substring(recordIdIndex + 4);
                    lastRecordId = Integer.valueOf(record.substring(0, record.indexOf('\"')));
                }

                int nameIndex = scriptLine.indexOf(strings[14]);
                String lastName = "";
                if (nameIndex >= 0) {
                    String name = scriptLine.substring(nameIndex + 6);
                    lastName = name.substring(0, name.indexOf('\"'));
                }

                int groupIndex = scriptLine.indexOf(strings[12]);
                String lastGroup = "";
                if (groupIndex >= 0) {
                    String group = scriptLine.substring(groupIndex + 11);
                    lastGroup = group.substring(0, group.indexOf('\"'));
                }

                int emailIndex = scriptLine.indexOf(strings[17]);
                String lastEmail = "";
                if (emailIndex >= 0) {
                    String email = scriptLine.substring(emailIndex + 6);
                    lastEmail = email.substring(0, email.indexOf('\"'));
                }

                // Continuation lines are appended with one space between them until a line holds
                // the end marker. Reaching end of file first ends both loops and drops the
                // unfinished block without running it.
                while (true) {
                    scriptLine = scriptReader.readLine();

                    if (scriptLine == null) {
                        finished = true;
                        break;
                    }

                    scriptText += " ";
                    scriptText += scriptLine;
                    if (scriptLine.contains(strings[0])) {
                        // An id of 0 means none was found or it parsed as 0; the block is reported
                        // and skipped, and reading goes on with the next start line.
                        if (lastRecordId == 0) {
                            JOptionPane.showMessageDialog(this, strings[16], strings[11], JOptionPane.ERROR_MESSAGE);
                            break;
                        }
                        // The whole joined block, formatted by SqlString, becomes one value
                        // prefixed with the schema name.
                        scriptText = strings[6]
                                + nextSchema + SqlString.format(scriptText);
                        // The update is tried first. executeUpdate returns the changed row count,
                        // and 0 means no row had this id, so the insert runs instead.
                        int s = statement.executeUpdate(strings[5]
                                + SqlString.format(lastName)
                                + strings[21]
                                + SqlString.format(lastGroup)
                                + strings[2]
                                + scriptText
                                + strings[7]
                                + lastRecordId);

                        if (s == 0) { // nothing updated, insert instead
                            // Only the insert writes the email, so a row that already exists keeps
                            // its stored email.
                            statement.executeUpdate(strings[3]
                                    + lastRecordId
                                    + strings[10]
                                    + SqlString.format(lastName)
                                    + strings[4]
                                    + SqlString.format(lastGroup)
                                    + strings[4]
                                    + SqlString.format(lastEmail)
                                    + strings[4]
                                    + scriptText
                                    + strings[13]);
                            counters.inserted++;
                        } else {
                            counters.updated++;
                        }
                        // After one block is written, control goes back to the outer loop to find
                        // the next start line.
                        break;
                    }

                    // Attribute markers on later lines overwrite earlier values, so the last
                    // occurrence in a block wins.
                    recordIdIndex = scriptLine.indexOf(strings[19]);
                    if (recordIdIndex >= 0) {
                        String record = scriptLine.substring(recordIdIndex + 4);
                        lastRecordId = Integer.valueOf(record.substring(0, record.indexOf('\"')));
                    }

                    nameIndex = scriptLine.indexOf(strings[14]);
                    if (nameIndex >= 0) {
                        String name = scriptLine.substring(nameIndex + 6);
                        lastName = name.substring(0, name.indexOf('\"'));
                    }

                    groupIndex = scriptLine.indexOf(strings[12]);
                    if (groupIndex >= 0) {
                        String group = scriptLine.substring(groupIndex + 11);
                        lastGroup = group.substring(0, group.indexOf('\"'));
                    }

                    emailIndex = scriptLine.indexOf(strings[17]);
                    if (emailIndex >= 0) {
                        String email = scriptLine.substring(emailIndex + 6);
                        lastEmail = email.substring(0, email.indexOf('\"'));
                    }
                }
            }

            statement.close();
            // The commit comes only after every block has run, so a failure anywhere reaches the
            // rollback before anything from this run is committed.
            AGlobal.getConnection().commit();
            scriptReader.close();

            // The summary appears only when a main frame exists, the same check used for the chart
            // dialog.
            if (AGlobal.getFrame() != null) {
                JOptionPane.showMessageDialog(this,
                        "" + counters.updated + strings[18] + counters.inserted + strings[8],
                        strings[11], JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception ex) {
            // A failed rollback is reported on its own, so the original exception is still
            // reported after it.
            try {
                AGlobal.getConnection().rollback();
            } catch (Exception ex2) {
                ErrorReport.process(ex2);
            }
            ErrorReport.process(ex, strings[11]);
        }

        return counters;
    }

    // Encoded strings, XOR-decoded once at class load.
    private final static String[] strings = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
    };
    static {
        // Each entry is rewritten in place. The character at position i is XORed with one of five
        // fixed values picked by i % 5, so the pattern repeats every five characters; position 7
        // uses the 0x44 branch. The result is then interned, so equal entries share one instance.
        for (int n = 0; n < strings.length; n++) {
            char[] chars = strings[n].toCharArray();
            for (int i = 0, j; i < chars.length; i++) {
                switch (i % 5) {
                    case 0:
                        j = 0x37;
                        break;
                    case 1:
                        j = 0x71;
                        break;
                    case 2:
                        j = 0x44;
                        break;
                    case 3:
                        j = 0x47;
                        break;
                    default:
                        j = 0x0b;
                }
                chars[i] ^= j;
            }
            strings[n] = new String(chars).intern();
        }
    }
}
