/*
 * Runs read-only lookups against the database for the audit, building each SQL text from a table
 * of stored strings that is decoded once when the class loads. loadStatus runs on a connection the
 * caller passes in, while the other methods obtain one from AGlobal.getConnection(). Every method
 * catches its failures and hands them to ErrorReport instead of throwing, except queryDate, which
 * catches only SQLException; on failure each method leaves defaults in place, such as -1 for an
 * ID, null for a date or a count of the rows read so far. applyFlags reads one row and reports at
 * most one category and one flag to both the sink and the record.
 */
package com.miroria.app.workstats.nlaudit;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Read-only database queries used by the audit: record status, record-ID
 * lookups, value pairs, dates and audit flags.
 */
class NlAuditQueries {

    /**
     * Holds the decoded query fragments and message texts; every method reads it by a fixed index,
     * so the order of entries in the table below must not change.
     */
    private static final String[] strings;

    static {
        // The table has 44 entries, and strings[i] becomes decode(encoded[i]), so indices 0 to 43
        // are the ones referenced below.
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    /**
     * Decodes a stored string by XOR-ing each character with a five-step key.
     */
    private static String decode(String encoded) {
        // The key cycles by position with period five, so positions 0 and 5 both use 42. Because
        // XOR is its own inverse, applying the same key again restores the stored form. Example:
        // code 75 at position 0 gives 75 ^ 42 = 97.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal decoded texts share one object.
        return new String(chars).intern();
    }

    /**
     * Sets the record status to 1 when the stored value is 2, otherwise to 0.
     */
    void loadStatus(Connection conn, int recordId, AuditRecord record) {
        // The query is fragment 43, then the record ID as decimal text, then fragment 42.
        String query = strings[43] + String.valueOf(recordId) + strings[42];

        try {
            Statement statement = conn.createStatement();
            ResultSet resultSet = statement.executeQuery(query);

            // Only the first row is read. A stored 2 gives status 1, and any other value gives 0,
            // including SQL NULL, which getInt reads as 0. No row at all also gives 0.
            if (resultSet.next()) {
				int flag = resultSet.getInt(1);
				if (flag == 2) {
					record.setStatus(1);
				} else {
					record.setStatus(0);
				}
            } else {
                record.setStatus(0);
            }

            resultSet.close();
            statement.close();
        }
        catch (Throwable e) {
            // If the query fails before setStatus is reached, the record keeps whatever status it
            // already had.
            ErrorReport.process(e);
        }
    }

    /**
     * Loads the two-column rows into the list, two entries per row.
     *
     * @return the number of rows read
     */
    int loadPairs(ArrayList password) {
        int count = 0;

        // The list is cleared first, so after a failure it holds only the pairs that were read
        // before the error.
        password.clear();

        try {
            Connection conn = AGlobal.getConnection();
            String query = strings[38];
            Statement statement = conn.createStatement();
            ResultSet resultSet = statement.executeQuery(query);

            int index = 0;
            while (resultSet.next()) {
                String userName = resultSet.getString(1);
                String pswd = resultSet.getString(2);
                // index always equals the list size here, so both adds append. Example: after two
                // rows the list is [name0, pswd0, name1, pswd1] and count is 2.
                password.add(index, userName);
                password.add(index + 1, pswd);
                // count rises only after both entries of a row are added, so it equals the number
                // of complete pairs.
                count++;
                index += 2;
            }

            resultSet.close();
            statement.close();
        }
        catch (Throwable e) {
            ErrorReport.process(e);
        }

        return count;
    }

    /**
     * Reads the date stored for a record.
     */
    Date queryDate(int recordId) {
        // A space separates the ID from fragment 40, and fragment 41 is passed to ErrorReport as
        // context.
        String query = strings[39] + String.valueOf(recordId) + " " + strings[40];

        try {
            Statement statement = AGlobal.getConnection().createStatement();
            ResultSet resultSet = statement.executeQuery(query);

            Date date = null;
            // The result is null when there is no row or when the first row's column is SQL NULL.
            if (resultSet.next()) {
                date = resultSet.getDate(1);
            }

            resultSet.close();
            statement.close();
            return date;
        }
        catch (SQLException e) {
            ErrorReport.process(e, strings[41]);
            return null;
        }
    }

    /**
     * Looks up a record ID for an entry; returns -1 when none is found.
     */
    int findRecordId(int index, String entryLogin) {
        // -1 remains the result when no row matches or when the query fails.
        int login = -1;

        try {
            Connection conn = AGlobal.getConnection();
            String query = strings[34];

            // index selects the filter. A value of 1 appends fragment 36 and one placeholder, and
            // 2 appends fragments 35 and 37 and one placeholder. Any other value runs fragment 34
            // alone with no parameter.
            if (index == 1) {
                query += strings[36];
                query += "?";
            }
            else if (index == 2) {
                query += strings[35];
                query += strings[37];
                query += "?";
            }

            PreparedStatement statement = conn.prepareStatement(query);
            // Binding only for 1 and 2 keeps the number of bound parameters equal to the number of
            // placeholders added above.
            if (index == 1 || index == 2) {
                statement.setString(1, entryLogin);
            }
            ResultSet resultSet = statement.executeQuery();

            if (resultSet.next()) {
                // Only the first row's first column is used; an SQL NULL there yields 0, which is
                // distinct from the -1 returned when nothing is found.
                login = resultSet.getInt(1);
            }

            resultSet.close();
            statement.close();
        }
        catch (Throwable e) {
            ErrorReport.process(e);
        }

        return login;
    }

    /**
     * Looks up a linked record ID for an entry; returns -1 when none is found.
     */
    int findLinkedId(int index, String entryLogin) {
        int login = -1;
        
        try {
            Connection conn = AGlobal.getConnection();
            // The structure matches findRecordId, but with fragment 32 as the base and fragments
            // 30, 31 and 33 as the filters.
            String query = strings[32];

            if (index == 1) {
                query += strings[30];
                query += "?";
            }
            else if (index == 2) {
                query += strings[31];
                query += strings[33];
                query += "?";
            }

            PreparedStatement statement = conn.prepareStatement(query);
            if (index == 1 || index == 2) {
                statement.setString(1, entryLogin);
            }
            ResultSet resultSet = statement.executeQuery();

            if (resultSet.next()) {
                login = resultSet.getInt(1);
            }

            resultSet.close();
            statement.close();
        }
        catch (Throwable e) {
            ErrorReport.process(e);
        }

        return login;
    }

    /**
     * Loads the audit-flag cells of a record and reports the category and the
     * first raised flag of that category to the sink and the record.
     */
    void applyFlags(int recordId, FlagSink sink, AuditRecord record) {
        // The record ID is appended directly after fragment 10 with no separator.
        String query = strings[10] + String.valueOf(recordId);

        try {
            Statement statement = AGlobal.getConnection().createStatement();
            ResultSet resultSet = statement.executeQuery(query);

            // Columns 1 and 2 choose the category, and column 1 wins when both are true. Nothing
            // is reported when neither is true or when no row exists.
            if (resultSet.next()) {

                // Within a category, the first raised column in the order below decides the flag,
                // so at most one flag is set per call. Category 1 maps columns 3 to 8 to flags 1
                // to 6, and column 9 to flag 7.
                if (resultSet.getBoolean(1)) {
                    sink.setCategory(1);
                    record.addMessage(strings[4]);

                    if (resultSet.getBoolean(3)) {
                        sink.setFlag(1);
                        record.addMessage(strings[23]);
                    }
                    else if (resultSet.getBoolean(4)) {
                        sink.setFlag(2);
                        record.addMessage(strings[15]);
                    }
                    else if (resultSet.getBoolean(5)) {
                        sink.setFlag(3);
                        record.addMessage(strings[18]);
                    }
                    else if (resultSet.getBoolean(6)) {
                        sink.setFlag(4);
                        record.addMessage(strings[2]);
                    }
                    else if (resultSet.getBoolean(7)) {
                        sink.setFlag(5);
                        record.addMessage(strings[8]);
                    }
                    else if (resultSet.getBoolean(8)) {
                        sink.setFlag(6);
                        record.addMessage(strings[20]);
                    }
                    else if (resultSet.getString(9) != null && !"".equals(resultSet.getString(9))) {
                        sink.setFlag(7);
                        record.addMessage(strings[26] + resultSet.getString(9));
                    }
                }
                else if (resultSet.getBoolean(2)) {
                    sink.setCategory(2);
                    record.addMessage(strings[21]);

                    // Columns 10 and 17 both use fragment 17 as the message prefix, so only the
                    // sink flag (11 or 18) tells them apart.
                    if (resultSet.getString(10) != null && !"".equals(resultSet.getString(10))) {
                        sink.setFlag(11);
                        record.addMessage(strings[17] + resultSet.getString(10));
                    }
                    else if (resultSet.getBoolean(11)) {
                        sink.setFlag(12);
                        record.addMessage(strings[19]);
                    }
                    else if (resultSet.getBoolean(12)) {
                        sink.setFlag(13);
                        record.addMessage(strings[29]);
                    }
                    else if (resultSet.getBoolean(13)) {
                        sink.setFlag(14);
                        record.addMessage(strings[28]);
                    }
                    else if (resultSet.getBoolean(14)) {
                        sink.setFlag(15);
                        record.addMessage(strings[5]);
                    }
                    else if (resultSet.getBoolean(15)) {
                        sink.setFlag(16);
                        record.addMessage(strings[9]);
                    }
                    else if (resultSet.getBoolean(16)) {
                        sink.setFlag(17);
                        record.addMessage(strings[1]);
                    }
                    else if (resultSet.getString(17) != null && !"".equals(resultSet.getString(17))) {
                        sink.setFlag(18);
                        record.addMessage(strings[17] + resultSet.getString(17));
                    }
                    else if (resultSet.getBoolean(18)) {
                        sink.setFlag(19);
                        record.addMessage(strings[16]);
                    }
                    else if (resultSet.getBoolean(19)) {
                        sink.setFlag(20);
                        record.addMessage(strings[3]);
                    }
                    else if (resultSet.getBoolean(20)) {
                        sink.setFlag(21);
                        record.addMessage(strings[27]);
                    }
                    else if (resultSet.getBoolean(21)) {
                        sink.setFlag(22);
                        record.addMessage(strings[24]);
                    }
                    else if (resultSet.getBoolean(22)) {
                        sink.setFlag(23);
                        record.addMessage(strings[0]);
                    }
                    else if (resultSet.getBoolean(23)) {
                        sink.setFlag(24);
                        record.addMessage(strings[6]);
                    }
                    else if (resultSet.getBoolean(24)) {
                        sink.setFlag(25);
                        record.addMessage(strings[14]);
                    }
                    else if (resultSet.getBoolean(25)) {
                        sink.setFlag(26);
                        record.addMessage(strings[11]);
                    }
                    else if (resultSet.getBoolean(26)) {
                        sink.setFlag(27);
                        record.addMessage(strings[22]);
                    }
                    else if (resultSet.getBoolean(27)) {
                        sink.setFlag(28);
                        record.addMessage(strings[12]);
                    }
                    else if (resultSet.getBoolean(28)) {
                        sink.setFlag(29);
                        record.addMessage(strings[7]);
                    }
                    else if (resultSet.getBoolean(29)) {
                        sink.setFlag(30);
                        record.addMessage(strings[25]);
                    }
                    else if (resultSet.getBoolean(30)) {
                        sink.setFlag(31);
                        record.addMessage(strings[13]);
                    }
                }
            }

            resultSet.close();
            statement.close();
        }

        catch (Throwable e) {
            // A failure partway through leaves any category, flag or messages already reported in
            // place, because nothing is rolled back.
            ErrorReport.process(e);
        }
    }
}
