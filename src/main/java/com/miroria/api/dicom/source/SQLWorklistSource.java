/*
 * Writes one worklist entry to the database from the fields passed to send. Two prepared
 * statements run on the shared AGlobal connection: the first is bound only to the patient ID, the
 * second to eighteen parameters. The commit comes only after both have run. On any exception the
 * connection is rolled back, the error is reported and send returns false; true means both
 * statements and the commit completed.
 */
package com.miroria.api.dicom.source;

import com.miroria.api.dicom.WorklistSource;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Time;

public class SQLWorklistSource implements WorklistSource {

    /**
     * Selects which pair of codes goes into parameter 11; since it is public and static, a change
     * affects every instance.
     */
    public static boolean altStatusCodes = false;

    /* Strings are kept XOR-encoded and decoded once when the class loads */
    private static final char[] KEY = {103, 69, 28, 17, 59};
    /**
     * Index 0 holds the first statement's SQL, index 2 the second statement's, and index 1 the
     * message reported with any error.
     */
    private static final String[] STRINGS = {decode(""), decode(""), decode("")};

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ KEY[i % KEY.length]);
        }
        return new String(chars).intern();
    }

    @Override
    public boolean send(String patientId, String accession, Date scheduleDate, Date startDate, Time startTime, String patientSex, String patientName, String referrer, String station, Date lastUpdate, boolean stationNull, String modality, String physician, String procedure, double stationLat, double stationLon, String status, String protocol) {
        PreparedStatement statement = null;
        try {
            // Only parameter 1 is bound, to patientId, and the statement is closed before the
            // variable is reused.
            statement = AGlobal.getConnection().prepareStatement(STRINGS[0]);
            statement.setString(1, patientId);
            statement.executeUpdate();
            statement.close();

            statement = AGlobal.getConnection().prepareStatement(STRINGS[2]);
            statement.setDate(1, startDate);
            statement.setTime(2, startTime);
            statement.setString(3, patientName);
            statement.setString(4, patientSex);
            statement.setString(5, accession);
            statement.setString(6, patientId);
            statement.setDate(7, scheduleDate);
            statement.setString(8, referrer);
            statement.setString(9, station);
            statement.setDate(10, lastUpdate);

            // Parameter 11 depends on both flags: with stationNull it is 1 or 3, otherwise 0 or 4,
            // and the first value of each pair applies when altStatusCodes is true.
            if (stationNull) {
                if (altStatusCodes)
                    statement.setInt(11, 1);
                else
                    statement.setInt(11, 3);
            } else {
                if (altStatusCodes)
                    statement.setInt(11, 0);
                else
                    statement.setInt(11, 4);
            }
            statement.setString(12, modality);
            statement.setString(13, procedure);
            statement.setDouble(14, stationLat);
            statement.setDouble(15, stationLon);
            statement.setString(16, status);
            statement.setString(17, physician);
            statement.setString(18, protocol);
            statement.executeUpdate();

            AGlobal.getConnection().commit();
        } catch (Exception ex) {
            // A failure of the rollback itself is ignored, so the original exception is still the
            // one reported.
            try {
                AGlobal.getConnection().rollback();
            } catch (Exception ignored) {
            }
            ErrorReport.process(ex, STRINGS[1]);
            return false;
        } finally {
            try {
                // Whichever statement the variable last held is closed here on every path, and
                // errors from close are ignored.
                statement.close();
            } catch (Exception ignored) {
            }
        }
        return true;
    }
}
