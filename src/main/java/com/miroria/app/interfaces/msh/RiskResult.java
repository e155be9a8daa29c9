/*
 * Shows a dialog that lists study rows matching the current record and, when the user confirms,
 * writes the record's values to the database and copies details of the chosen row back into the
 * record tree. matchRecord must run first: it fills recordIds by trying an id lookup, then a name
 * lookup, then a scan by status. init then builds the table, and loadRows runs one query per
 * collected id. onOK takes the single selected row, runs two updates and one query keyed by that
 * row's values, stores the results in the shared RecordTree and commits. The RecordTree passed to
 * the constructor supplies the query parameters and receives the stored results.
 */
package com.miroria.app.interfaces.msh;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.ATable;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.DateParser;
import com.miroria.api.utils.ErrorReport;

import java.awt.Dimension;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

// Referenced classes of package com.miroria.app.interfaces.msh:
//            StudyRecord, ConfirmDialogKeyAdapter, EntryTableModel, MSH_HostSystem

class RiskResult extends BasicDialog {

    /**
     * Shared tree handed in by the constructor; it supplies every query parameter and receives
     * every value stored in onOK.
     */
    RecordTree records;
    ATable table;
    /**
     * Candidate ids written only by matchRecord and read by loadRows, so it stays empty, and the
     * table shows no rows, unless matchRecord ran before init.
     */
    ArrayList<Integer> recordIds;
    private static final String AlertText[];

    static {
        String encoded[] = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", ""
        };
        // Sized to the 37 entries of encoded, so the indices 0 to 36 used throughout the class are
        // all in range.
        String as[] = new String[37];
        for (int i = 0; i < encoded.length; i++) {
            char ac[] = encoded[i].toCharArray();
            // Each character is XOR-ed with a repeating five-value key
            for (int k = 0; k < ac.length; k++) {
                int j1;
                switch (k % 5) {
                    default:
                        j1 = 2;
                        break;

                    case 0:
                        j1 = 122;
                        break;

                    case 1:
                        j1 = 57;
                        break;

                    case 2:
                        j1 = 104;
                        break;

                    case 3:
                        j1 = 73;
                        break;
                }
                ac[k] = (char) (ac[k] ^ j1);
            }
            as[i] = (new String(ac)).intern();
        }
        AlertText = as;
    }

    RiskResult(RecordTree recordtree) {
        // The dialog title is entry 36 of the transformed table.
        super(AGlobal.getFrame(), AlertText[36], false);
        table = new ATable();
        recordIds = new ArrayList<>();
        records = recordtree;
    }

    /**
     * Returns false without adding any component when counter is zero and no rows loaded, so no
     * empty dialog is laid out.
     */
    public boolean init() {
        int k = MSH_HostSystem.counter;
        table.setCellSelectionEnabled(false);
        table.setRowSelectionAllowed(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Keys pressed in the table are routed through an adapter bound to this dialog.
        table.addKeyListener(new ConfirmDialogKeyAdapter(this));
        EntryTableModel entrytablemodel = new EntryTableModel(this);
        table.setModel(entrytablemodel);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // The model must be set on the table before rows load, because loadRows fills the same
        // model instance.
        loadRows(entrytablemodel);
        if (k == 0) {
            if (entrytablemodel.getRowCount() == 0) {
                return false;
            }
            // Preselects the first row so that confirming with no click still has a row for onOK
            // to read.
            table.setRowSelectionInterval(0, 0);
        }
        // Height is five rows, e.g. with a row height of 16 the viewport is 80 pixels tall and 720
        // wide.
        Dimension dimension = new Dimension(720, table.getRowHeight() * 5);
        table.setPreferredScrollableViewportSize(dimension);
        // Both scroll bars are suppressed, so the preferred viewport size alone decides how much
        // of the table is visible.
        JScrollPane jscrollpane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        getMainPanel().add(jscrollpane, AlertText[11]);
        pack();
        return true;
    }

    private void loadRows(EntryTableModel entrytablemodel) {
        int j = MSH_HostSystem.counter;
        try {
            // One prepared statement is reused for every id, with only parameter 1 rebound on each
            // pass.
            PreparedStatement preparedstatement = AGlobal.getConnection().prepareStatement(AlertText[35]);
            for (Iterator iterator = recordIds.iterator(); iterator.hasNext(); ) {
                int i = ((Integer) iterator.next()).intValue();
                preparedstatement.setInt(1, i);
                if (j != 0) {
                    break;
                }
                ResultSet resultset = preparedstatement.executeQuery();
                // Every row of one id's result is appended in result order, so the model lists the
                // rows of all ids one after another in recordIds order.
                do {
                    if (!resultset.next()) {
                        break;
                    }
                    StudyRecord studyrecord = new StudyRecord(this);
                    // Columns 1 to 12 map by position onto StudyRecord fields; a change to the
                    // query in entry 35 must keep this order.
                    studyrecord.status = resultset.getInt(1);
                    studyrecord.numImages = resultset.getInt(2);
                    studyrecord.patientId = resultset.getString(3);
                    studyrecord.patientName = resultset.getString(4);
                    studyrecord.accessionNumber = resultset.getString(5);
                    studyrecord.modality = resultset.getString(6);
                    studyrecord.studyDate = resultset.getDate(7);
                    studyrecord.reportDate = resultset.getDate(8);
                    studyrecord.description = resultset.getString(9);
                    studyrecord.referringPhysician = resultset.getString(10);
                    studyrecord.lastModified = resultset.getDate(11);
                    studyrecord.numSeries = resultset.getInt(12);
                    entrytablemodel.entries.add(studyrecord);
                } while (j == 0);
                resultset.close();
            }
            preparedstatement.close();

        } catch (SQLException sqlexception) {
            // On failure the rows already added stay in the model and the error is reported under
            // entry 7.
            ErrorReport.process(sqlexception, AlertText[7]);
            return;
        }
    }

    @Override
    public void onOK() {
        int k = MSH_HostSystem.counter;
        // Nothing happens when no row is selected: the dialog stays open and no update runs.
        int i = table.getSelectedRow();
        if (i < 0) {
            return;
        }
        StudyRecord studyrecord = ((EntryTableModel) table.getModel()).entries.get(i);
        try {
            // Parameters 1 to 11 come from record variables, and a missing variable binds null;
            // parameters 12 and 13 are the current record id and the selected row's status.
            PreparedStatement preparedstatement = AGlobal.getConnection().prepareStatement(AlertText[30]);
            preparedstatement.setString(1, getVariableText(AlertText[6]));
            preparedstatement.setString(2, getVariableText(AlertText[27]));
            preparedstatement.setString(3, getVariableText(AlertText[4]));
            preparedstatement.setDate(4, getVariableDate(AlertText[32]));
            preparedstatement.setString(5, getVariableText(AlertText[29]));
            preparedstatement.setString(6, getVariableText(AlertText[15]));
            preparedstatement.setString(7, getVariableText(AlertText[9]));
            preparedstatement.setString(8, getVariableText(AlertText[2]));
            preparedstatement.setString(9, getVariableText(AlertText[24]));
            preparedstatement.setString(10, getVariableText(AlertText[12]));
            preparedstatement.setString(11, getVariableText(AlertText[21]));
            preparedstatement.setInt(12, records.getCurrentRecordId(AlertText[10]));
            preparedstatement.setInt(13, studyrecord.status);
            preparedstatement.executeUpdate();
            preparedstatement.close();
            // The second update pairs the current record id under entry 28 with the selected row's
            // series count.
            PreparedStatement preparedstatement1 = AGlobal.getConnection().prepareStatement(AlertText[22]);
            preparedstatement1.setInt(1, records.getCurrentRecordId(AlertText[28]));
            preparedstatement1.setInt(2, studyrecord.numSeries);
            preparedstatement1.executeUpdate();
            preparedstatement1.close();
            // Looks up details by the selected row's status; only the first result row is read.
            PreparedStatement preparedstatement2 = AGlobal.getConnection().prepareStatement(AlertText[19]);
            preparedstatement2.setInt(1, studyrecord.status);
            ResultSet resultset = preparedstatement2.executeQuery();

            if (k == 0 && resultset.next()) {
                int i1 = resultset.getInt(1);
                Date date = resultset.getDate(2);
                boolean flag1 = resultset.getBoolean(3);
                boolean flag2 = resultset.getBoolean(4);
                boolean flag3 = resultset.getBoolean(5);
                boolean flag4 = resultset.getBoolean(6);
                boolean flag6 = resultset.getBoolean(7);
                boolean flag7 = resultset.getBoolean(8);
                boolean flag8 = resultset.getBoolean(9);
                String s = resultset.getString(10);
                // A positive value gets a fresh record: addRecord appends it, and count minus one
                // selects it, e.g. a count of 3 after the add makes index 2 current before the
                // value is stored.
                if (i1 > 0) {
                    records.addRecord(AlertText[34]);
                    int i2 = records.getRecordCount(AlertText[34]) - 1;
                    records.setCurrentRecord(AlertText[34], i2);
                    records.store(AlertText[14], i1, null);
                }

                // A date causes two stores: the marker 1 under entry 26 and the date itself under
                // entry 25.
                if (date != null) {
                    records.store(AlertText[26], 1, null);
                    records.store(AlertText[25], date, null);
                }

                // Set when any of the flags is present
                if (flag1 || flag2 || flag3 || flag4 || flag6 || flag7 || flag8) {
                    records.store(AlertText[18], true, null);
                }
                if (flag1)
                    records.store(AlertText[33], true, null);
                if (flag2)
                    records.store(AlertText[13], true, null);
                if (flag3)
                    records.store(AlertText[20], true, null);
                // flag6 and flag7 both set entry 17; only flag6 also sets entry 31.
                if (flag6) {
                    records.store(AlertText[17], true, null);
                    records.store(AlertText[31], true, null);
                }
                if (flag7)
                    records.store(AlertText[17], true, null);
                if (flag8) {
                    records.store(AlertText[16], true, null);
                }

                // Empty or null text is not stored, so an earlier value under entry 23 is left
                // unchanged.
                if (s != null && s.length() > 0) {
                    records.store(AlertText[23], s, null);
                }
            }

            resultset.close();
            preparedstatement2.close();
            // The commit runs only after both updates and all stores succeed; if any SQL step
            // throws, the error is reported, the commit is skipped, and super.onOK is not reached,
            // so the dialog stays open.
            AGlobal.getConnection().commit();
        } catch (SQLException sqlexception) {
            ErrorReport.process(sqlexception, getTitle());
            return;
        }
        super.onOK();
    }

    /**
     * Returns null for a missing variable, which becomes an SQL null parameter in onOK.
     */
    private String getVariableText(String s) {
        Variable variable = records.get(s, null);
        if (variable == null) {
            return null;
        }
        return variable.toString();
    }

    private Date getVariableDate(String s) {
        Variable variable = records.get(s, null);
        // Converts the variable's date to a java.sql.Date through its millisecond value; null when
        // the variable is absent.
        return variable != null ? new Date(variable.toDate().getTime()) : null;
    }

    /**
     * Returns true when at least one candidate id was collected; it requires a positive current
     * record id, a non-empty value under entry 9 and a non-null value under entry 6.
     */
    protected boolean matchRecord() {
        // Clearing first keeps ids from an earlier call from leaking into this search.
        recordIds.clear();
        int i = records.getCurrentRecordId(AlertText[10]);
        String accessionNumber = null;
        String status = null;
        String patientName = null;
        String patientId = null;
        java.util.Date date = null;
        Variable variable = records.get(AlertText[9], null);
        if (variable != null) {
            patientName = variable.toString();
        }
        variable = records.get(AlertText[6], null);
        if (variable != null) {
            status = variable.toString();
        }
        variable = records.get(AlertText[4], null);
        if (variable != null) {
            patientId = variable.toString();
        }
        variable = records.get(AlertText[2], null);
        if (variable != null) {
            accessionNumber = variable.toString();
        }
        if (i > 0 && patientName != null && 0 != patientName.length() && status != null) {
            try {
                PreparedStatement preparedstatement = AGlobal.getConnection().prepareStatement(AlertText[3]);
                preparedstatement.setInt(1, i);
                ResultSet resultset = preparedstatement.executeQuery();
                int k = 0;
                String s3 = null;
                if (resultset.next()) {
                    k = resultset.getInt(1);
                    s3 = resultset.getString(2);
                }
                resultset.close();
                preparedstatement.close();
                // A row found by id decides the outcome alone: a name that differs ignoring case
                // logs both names and fails, and an equal name yields that single id.
                if (s3 != null) {
                    if (!s3.equalsIgnoreCase(patientName)) {
                        ErrorReport.write((new StringBuilder()).append(AlertText[8]).append(patientName).append(AlertText[1]).append(s3).append("")
                                .toString());
                        return false;
                    }
                    recordIds.add(new Integer(k));
                    return true;
                }
                preparedstatement = AGlobal.getConnection().prepareStatement(AlertText[5]);
                preparedstatement.setString(1, patientName);
                ResultSet resultset1 = preparedstatement.executeQuery();
                if (resultset1.next())
                    k = resultset1.getInt(1);
                resultset1.close();
                preparedstatement.close();
                // The name lookup yields one id when it returns a positive value; otherwise the
                // status scan below runs.
                if (k > 0) {
                    recordIds.add(new Integer(k));
                    return true;
                }
                preparedstatement = AGlobal.getConnection().prepareStatement(AlertText[0]);
                preparedstatement.setString(1, (new StringBuilder()).append(status).append("").toString());
                ResultSet resultset2 = preparedstatement.executeQuery();
                while (resultset2.next()) {
                    resultset2.getString(2);
                    String s2 = resultset2.getString(3);
                    Date date1 = resultset2.getDate(4);
                    String s4 = resultset2.getString(5);
                    // An exact match on this field replaces all other candidates and ends the search
                    if (accessionNumber != null && s4 != null && accessionNumber.equalsIgnoreCase(s4)) {
                        int i3 = resultset2.getInt(1);
                        recordIds.clear();
                        recordIds.add(new Integer(i3));
                        break;
                    }
                    boolean flag = DateParser.compareDates(date1, date) == 0;
                    // Otherwise a case-insensitive prefix match of either value counts
                    if (!flag && s2 != null && patientId != null) {
                        // For example, patientId AB123 and stored value ab1 compare AB1 with ab1
                        // and match; patientId AB and stored value AB99 compare AB with AB and
                        // also match.
                        if (patientId.length() >= s2.length()) {
                            flag = patientId.substring(0, s2.length()).equalsIgnoreCase(s2);
                        } else {
                            flag = s2.substring(0, patientId.length()).equalsIgnoreCase(patientId);
                        }
                    }
                    if (flag)
                        recordIds.add(new Integer(resultset2.getInt(1)));
                }
                resultset2.close();
                preparedstatement.close();
            } catch (SQLException sqlexception) {
                // The error is reported but not rethrown, so ids gathered before the failure still
                // make the method return true.
                ErrorReport.process(sqlexception, AlertText[7]);
            }
            i = recordIds.size();
            return i > 0;
        }
        return false;
    }

}
