/*
 * Reads audit records from a database on a background thread into a DataArray, then hands the
 * result to the frame. Three queries run in turn on one Statement. The first builds a DataItem per
 * row, filters rows and fills the array's code, group and location collections. The second and
 * third match rows to items by patient and episode id to set flag levels and attach external data.
 * Afterwards the statement is closed, the window is disposed and the frame's buildAudit is queued
 * on the event thread, even after a failure.
 */
package com.miroria.app.audit.source;

import com.miroria.api.data.ListItem;
import com.miroria.api.data.Lists;
import com.miroria.api.data.Text;
import com.miroria.api.utils.DateDiff;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.audit.AuditFrame;
import com.miroria.app.audit.DataArray;
import com.miroria.app.audit.DataItem;
import com.miroria.app.audit.Operator;
import com.miroria.app.audit.Preselect;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.talrilia.CRL;

/**
 * Used once per load: it takes ownership of the statement and the window and closes or disposes
 * both when it finishes.
 */
class AuditLoadWorker extends SwingWorker {

    final Preselect preselect;
    final Statement statement;
    final DataArray array;
    final JWindow window;
    final AuditFrame frame;
    final SQLSource source;

    /**
     * Only stores the collaborators; no query runs until the worker is executed.
     */
    AuditLoadWorker(SQLSource source, Preselect preselect, Statement statement, DataArray array, JWindow window, AuditFrame frame) {
        this.source = source;
        this.preselect = preselect;
        this.statement = statement;
        this.array = array;
        this.window = window;
        this.frame = frame;
    }

    /**
     * The main loop reads columns 1 to 53 by position, so the query must return them in that
     * order. The two later loops need the array already filled, because they only update items
     * added here.
     */
    @Override
    public Object doInBackground() {

        // Joins decoded table entries around the source's query clause and the preselect's string
        // form.
        String query =//
                strings[4]//
                        + source.getQueryClause()//
                        + preselect//
                        + strings[6]//
                        + strings[7];

        try {
            ResultSet results;

            for (results = statement.executeQuery(query); results.next(); ) {
                DataItem item = new DataItem();
                // The first column supplies four ids and, through recordId, the key.
                item.id = item.caseId = item.recordId = results.getInt(1);
                item.key = item.recordId;
                item.examId = results.getInt(2);

                Date birthDate = results.getDate(3);
                item.birthDate = birthDate;
                item.nt = item.measurement = results.getDouble(4);
                item.yValue = (float) item.measurement;
                item.measure = item.crl = results.getFloat(7);
                if (item.crl < 45 || item.crl > 84)//
                    // skip crown-rump lengths outside the supported range
                    continue;

                CRL model = new CRL(item.crl);
                // The model's gestational age in days is truncated to an int; for example, 83.9
                // becomes 83.
                item.day = item.days = item.gestationDays = (int) model.ga_days();
                item.thickness = results.getFloat(8);

                int grade = results.getInt(9);
                // Only grades 1 and 2 are stored; any other value leaves the field at its default.
                if (grade > 0 && grade < 3)//
                    item.primaryGrade = grade;
                grade = results.getInt(10);
                if (grade > 0 && grade < 3)//
                    item.secondaryGrade = grade;

                item.rate = results.getFloat(11);

                item.baseRisk = results.getDouble(13);
                item.firstMarker = results.getDouble(14);
                item.secondMarker = results.getDouble(15);
                int code = results.getInt(16);
                if (code > 0) {
                    // Both code columns are resolved against the same list. The text is added to
                    // the array's collections even when the row is dropped later by the exam-date
                    // or event-date checks.
                    item.primaryCode = Lists.getListText(strings[0], code);
                    array.primaryCodes.add(item.primaryCode);
                }

                code = results.getInt(17);
                if (code > 0) {
                    item.secondaryCode = Lists.getListText(strings[0], code);
                    array.secondaryCodes.add(item.secondaryCode);
                }

                item.minValue = results.getFloat(18);
                item.maxValue = results.getFloat(19);

                item.adjustedDays = results.getInt(20);

                item.flow = results.getFloat(21);

                item.visitCount = results.getInt(22);
                item.visitType = results.getInt(23);
                item.eventDate = results.getDate(24);
                item.date = item.eventDate;
                item.scanDate = results.getDate(25);
                if (item.eventDate != null && item.scanDate != null) {
                    // When both dates are present, this replaces the value read from column 20
                    // with the gestational days minus the day difference DateDiff reports between
                    // scan and event date. For example, 84 minus 10 gives 74.
                    item.adjustedDays = item.gestationDays - DateDiff.getDiff(Calendar.DATE, item.scanDate, item.eventDate);
                }

                item.examDate = results.getDate(26);
                if (item.examDate == null)//
                    continue;

                int sex = results.getInt(27);
                // The array gets a group entry for a named group, or an empty entry when either
                // marker is positive. Only named groups reach groupNames.
                if (sex > 0) {
                    item.groupName = Lists.getListText(strings[8], sex);
                    array.groupEntries.add(item.groupName);
                    array.groupNames.add(item.groupName);
                } else if (item.firstMarker > 0)//
                    array.groupEntries.add("");
                else if (item.secondMarker > 0)
                    array.groupEntries.add("");

                int iret = results.getInt(29);
                // Maps 1 to 0, 2 to 2 and any other positive value to 1; zero or negative leaves
                // the default. For example, 3 gives 1.
                if (iret == 1)
                    item.resultState = 0;
                else if (iret == 2)
                    item.resultState = 2;
                else if (iret > 0)
                    item.resultState = 1;

                item.locationName = Lists.getListText(strings[3], results.getInt(30));
                // An empty lookup result is stored as null so that blank locations are not
                // collected.
                if (item.locationName.length() == 0)
                    item.locationName = null;
                if (item.locationName != null)
                    array.locationNames.add(item.locationName);

                results.getInt(5);
                item.operatorCode = results.getInt(28);

                // The first list item whose associated value parses to the operator code wins.
                // Non-numeric values are skipped, and with no match operatorName stays at its
                // default.
                for (Iterator it = Lists.iterator(strings[10]); it.hasNext(); ) {
                    ListItem list_item = (ListItem) it.next();
                    try {
                        if (Integer.parseInt(list_item.getAssociatedValue()) == item.operatorCode) {
                            item.operatorName = Text.get(list_item.getDna());
                            break;
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
                // A count of zero or less is raised to 1, and the fetus number is read only for a
                // count above 1.
                if ((item.fetusCount = Math.max(results.getInt(32), 1)) > 1)//
                    item.fetusNumber = results.getInt(38);

                item.episodeId = results.getInt(33);
                item.patientId = results.getInt(34);
                item.flagged = results.getBoolean(35);

                item.level = results.getFloat(36);
                item.category = results.getString(37);

                item.riskEstimate = results.getFloat(39);
                item.priorEstimate = results.getFloat(40);
                item.adjustedEstimate = results.getFloat(41);
                item.combinedEstimate = results.getFloat(42);
                item.backgroundEstimate = results.getFloat(43);
                item.leftValue = results.getFloat(44);
                item.leftRatio = results.getFloat(45);
                item.rightValue = results.getFloat(46);
                item.rightRatio = results.getFloat(47);
                item.lowerScore = results.getFloat(48);
                item.middleScore = results.getFloat(49);
                item.upperScore = results.getFloat(50);
                item.totalScore = results.getFloat(51);

                int PPindex = results.getInt(52);
                // Values 1 to 3 become outcome indexes 0 to 2; other values leave the default.
                if (PPindex > 0 && PPindex < 4)//
                    item.outcomeIndex = PPindex - 1;

                item.correction = results.getFloat(53);

                // age in years at the event date, or at the scan date when there is none
                if (item.eventDate != null) {

                    // firstDate takes the first event date seen while it holds time zero. lastDate
                    // ends as the event date of the last kept row in query order, which need not
                    // be the latest date.
                    if (array.firstDate.getTime() == 0)
                        array.firstDate = item.eventDate;
                    array.lastDate = item.eventDate;

                    // Whole days divided by 365.25; for example, 10958 days gives about 30.0
                    // years.
                    item.age = (float) (DateDiff.getDiff(Calendar.DATE, birthDate, item.eventDate) / 365.25);
                } else if (item.scanDate != null) {
                    item.age = (float) (DateDiff.getDiff(Calendar.DATE, birthDate, item.scanDate) / 365.25);
                }

                // Rows without an event date are dropped here, after the dates and collections
                // above have already been updated.
                if (item.eventDate == null)
                    continue;

                // Only rows that pass every check register their operator and join the array.
                Operator.addOperator(item.operatorName, item.operatorCode);
                array.addElement(item);

                // Pauses the background thread about a millisecond for each row read.
                Thread.sleep(1);
            }
            results.close();

            // mark the items matched by the rows of the second query

            for (results = statement.executeQuery(strings[5]); results.next(); ) {
                // Every item with the same patient and episode is updated, because this loop has
                // no break.
                int patientId = results.getInt(1);
                int episodeId = results.getInt(2);
                for (Iterator it = array.iterator(); it.hasNext(); ) {
                    DataItem item = (DataItem) it.next();
                    if (item.patientId == patientId//
                            && item.episodeId == episodeId) {
                        int Type = results.getInt(3);
                        int value = results.getInt(4);

                        // The level only rises. Type 1 lifts 0 to 1, and type 2 sets level 2 and
                        // its value once. For example, an item at 1 that meets type 2 goes to 2,
                        // while a later type 1 row changes nothing.
                        if (Type == 1) {
                            if (item.flagLevel == 0)
                                item.flagLevel = 1;
                        } else if (Type == 2 && item.flagLevel < 2) {
                            item.flagLevel = 2;
                            item.flagValue = value;
                        }
                    }
                }

                Thread.sleep(1);
            }
            results.close();

            // mark the first matching item and add its external data

            for (results = statement.executeQuery(strings[1]); results.next(); ) {
                int patientId = results.getInt(1);
                int episodeId = results.getInt(2);

                for (Iterator it = array.iterator(); it.hasNext(); ) {

                    DataItem item = (DataItem) it.next();

                    // Unlike the previous loop, only the first matching item is updated, because
                    // of the break below.
                    if (item.patientId == patientId//
                            && item.episodeId == episodeId) {
                        int Type = results.getInt(3);
                        // A type of zero or less skips flagging, but the external fields below are
                        // still copied.
                        if (Type > 0) {
                            int value = results.getInt(4);
                            if (Type == 1) {
                                if (item.flagLevel == 0)
                                    item.flagLevel = 1;
                            } else if (Type == 2 && item.flagLevel < 2) {
                                item.flagLevel = 2;
                                item.flagValue = value;
                            }
                        }

                        item.externalId = results.getInt(5);
                        item.externalDate = results.getDate(6);

                        int temporary_length = results.getInt(7);
                        int temporary_number = results.getInt(8);
                        // The temporary id is formatted from length and number only when the
                        // length is positive; otherwise it keeps its default.
                        if (temporary_length > 0) {
                            item.temporaryId = String.format(strings[9], temporary_length,
                                    temporary_number);
                        }
                        item.externalType = results.getInt(9);
                        item.externalStatus = results.getInt(10);

                        // keep only the first line of the note
                        item.note = results.getString(11);
                        // The note is cut at the first carriage return and then at the first line
                        // feed. For example, "a\r\nb" becomes "a".
                        if (null != item.note && item.note.indexOf(13) >= 0)//
                            item.note = item.note.substring(0, item.note.indexOf(13));
                        if (null != item.note && item.note.indexOf(10) >= 0)//
                            item.note = item.note.substring(0, item.note.indexOf(10));
                        break;
                    }
                }

                Thread.sleep(1);
            }
            results.close();
        } catch (Exception exception) {
            // Any exception, including an interrupt during a sleep, ends all remaining loops.
            // Items added before the failure stay in the array.
            ErrorReport.process(exception, strings[2]);
        } finally {
            try {
                statement.close();
            } catch (SQLException ignored) {
            }
            // invokeLater keeps order on the event thread, so the window is disposed before
            // buildAudit runs.
            SwingUtilities.invokeLater(window::dispose);
        }

        // Runs after a failure as well, so the frame builds from whatever the array holds.
        SwingUtilities.invokeLater(frame::buildAudit);
        return null;
    }

    /**
     * Filled once at class load and read by index for query parts, list names, the error context
     * and the format.
     */
    private static final String[] strings;

    static {
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        // Each entry is decoded on its own, and the key restarts at position 0 of every string.
        for (int n = 0; n < encoded.length; n++) {
            char[] ac = encoded[n].toCharArray();
            int index = 0;
            while (index < ac.length) {
                int key;
                // The key cycles through five values by position, so characters 0 and 5 share a
                // key.
                switch (index % 5) {
                case 0:
                    key = 0x27;
                    break;

                case 1:
                    key = 0x21;
                    break;

                case 2:
                    key = 0x21;
                    break;

                case 3:
                    key = 0x70;
                    break;

                default:
                    key = 0x18;
                    break;
                }
                ac[index] = (char) (ac[index] ^ key);
                index++;
            }
            // Interned, so equal decoded strings share one instance.
            decoded[n] = new String(ac).intern();
        }
        strings = decoded;
    }
}
