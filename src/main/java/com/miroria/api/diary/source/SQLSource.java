/*
 * Maps every DiarySource call onto seven tables, reached through SCHEMA's connection. Each method
 * goes through two helpers: query binds the parameters and copies each result row into an Object
 * array, and update binds, runs and commits. Most methods catch SQLException, pass it to
 * ErrorReport through fail, and return false, -1, 0, null or an empty result, so callers see an
 * error only as that value. Dates are cut to whole days by day(), and a null date maps to NO_DATE
 * so that whole-diary locks have a key. Diary locks are rows of DIARY_LOCK, and day-note locks are
 * held in DIARY_DAYNOTE's LOCK_OWNER column.
 */
package com.miroria.api.diary.source;

import java.awt.Color;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.miroria.api.diary.ApptData;
import com.miroria.api.diary.Clinic;
import com.miroria.api.diary.DayNote;
import com.miroria.api.diary.models.AppointmentType;
import com.miroria.api.diary.models.DiaryClinicTimeEntryType;
import com.miroria.api.diary.models.DiaryDetailsType;
import com.miroria.api.diary.models.Interval;
import com.miroria.api.diary.models.SimpleClinic;
import com.miroria.api.diary.models.SimpleDiaryEntry;
import com.miroria.api.diary.models.SimplePatient;
import com.miroria.api.diary.models.SimplePatientDemographics;
import com.miroria.api.diary.models.SimplePatientEpisode;
import com.miroria.api.framework.source.FrameworkSQLSource;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.db.TableSchema;
import com.miroria.api.utils.ATime;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.SDate;
import com.miroria.api.utils.db.PreparedStatementHelper;

/**
 * The diary's data in the program's database: clinics and their opening times, appointment
 * types, appointments (with the details of their patients as booked), day notes and locks. The
 * tables are created on first use. Every value goes into the SQL as a parameter.
 * Patients' registration is read through the framework's source; what the diary cannot know of
 * a patient's exams (expected delivery date, number of fetuses, episodes, family doctor, data
 * items) is answered as unknown.
 */
public class SQLSource extends PreparedStatementHelper implements DiarySource {

    /** a lock older than this is taken as left behind by a program that stopped */
    private static final long LOCK_EXPIRY_MS = 10 * 60 * 1000L;

    /** the date that the locks without a date (of the whole diary) are kept under */
    private static final java.sql.Date NO_DATE = java.sql.Date.valueOf("1900-01-01");

    /**
     * The sixteen columns that entry() reads by position, from index 0 (APPT_ID) to 15 (EMAIL).
     * Any query whose rows go to entry() must select exactly these, in this order, and the insert
     * in storeAppointment binds its first sixteen values in the same order.
     */
    private static final String APPT_COLUMNS = "APPT_ID, CLINIC_ID, APPT_DATE, START_MIN, DURATION, TYPE_ID, "
            + "PATIENT_ID, HOSPITAL_PID, SURNAME, FIRSTNAMES, DOB, ADDRESS, TOWN, POSTCODE, TEL, EMAIL";

    /**
     * DIARY_CLINIC_TIME, DIARY_DAYNOTE and DIARY_LOCK have no key, so a clinic's weekday can hold
     * several intervals. One note or lock per clinic or instance and day is kept by the
     * update-else-insert and delete-then-insert steps below.
     */
    private static final TableSchema SCHEMA = new TableSchema(
        "CREATE TABLE DIARY_CLINIC (CLINIC_ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(100))",
        "CREATE TABLE DIARY_CLINIC_TIME (CLINIC_ID INTEGER NOT NULL, DAY_OF_WEEK SMALLINT NOT NULL, "
            + "START_MIN INTEGER NOT NULL, END_MIN INTEGER NOT NULL, INC INTEGER)",
        "CREATE TABLE DIARY_TYPE (TYPE_ID INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(100), "
            + "DESCRIPTION VARCHAR(255), COLOR INTEGER, DURATION INTEGER)",
        "CREATE TABLE DIARY_APPOINTMENT (APPT_ID INTEGER NOT NULL PRIMARY KEY, CLINIC_ID INTEGER NOT NULL, "
            + "APPT_DATE DATE NOT NULL, START_MIN INTEGER NOT NULL, DURATION INTEGER NOT NULL, TYPE_ID INTEGER, "
            + "PATIENT_ID BIGINT, HOSPITAL_PID VARCHAR(50), SURNAME VARCHAR(100), FIRSTNAMES VARCHAR(100), DOB DATE, "
            + "ADDRESS VARCHAR(255), TOWN VARCHAR(100), POSTCODE VARCHAR(20), TEL VARCHAR(50), EMAIL VARCHAR(100), "
            + "NOTES VARCHAR(2000), MISSED SMALLINT, CANCELLED SMALLINT)",
        "CREATE TABLE DIARY_DAYNOTE (CLINIC_ID INTEGER NOT NULL, NOTE_DATE DATE NOT NULL, NOTE VARCHAR(4000), "
            + "LOCK_OWNER VARCHAR(200))",
        "CREATE TABLE DIARY_LOCK (INSTANCE_TYPE INTEGER NOT NULL, LOCK_DATE DATE NOT NULL, OWNER VARCHAR(200) NOT NULL, "
            + "LOCKED_AT TIMESTAMP NOT NULL)",
        "CREATE TABLE DIARY_TIMERANGE (CLINIC_ID INTEGER NOT NULL PRIMARY KEY, START_HOUR INTEGER, START_MINUTE INTEGER, "
            + "END_HOUR INTEGER, END_MINUTE INTEGER)"
    );

    /**
     * Patient existence and the hospital-number-to-id lookup are asked of this framework source,
     * not of the diary's tables.
     */
    private final FrameworkSQLSource framework = new FrameworkSQLSource();

    // ------------------------------------------------------------------ JDBC helpers

    private static Connection connection() throws SQLException {
        return SCHEMA.connection();
    }

    private static void commit(Connection con) throws SQLException {
        // Commits only when auto-commit is off; with auto-commit on, each statement is already
        // committed by itself.
        if (!con.getAutoCommit()) con.commit();
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        // Values bind to placeholders 1 to n in order, so each caller must pass exactly one value
        // per question mark, in the order the marks appear.
        for (int i = 0; i < params.length; i++) {
            Object p = params[i];
            if (p == null) {
                int type;
                try {
                    // setNull needs an SQL type, so the type is read from the driver's parameter
                    // metadata; when the driver cannot tell, VARCHAR is used.
                    type = ps.getParameterMetaData().getParameterType(i + 1);
                } catch (SQLException e) {
                    type = java.sql.Types.VARCHAR;
                }
                ps.setNull(i + 1, type);
                continue;
            }
            // A java.util.Date that is neither java.sql.Date nor Timestamp becomes an SQL DATE.
            // Timestamps are left as they are, so LOCKED_AT keeps its time of day.
            if (p instanceof java.util.Date && !(p instanceof java.sql.Date) && !(p instanceof Timestamp)) {
                p = new java.sql.Date(((java.util.Date) p).getTime());
            }
            ps.setObject(i + 1, p);
        }
    }

    /** The rows of the query, each as its column values. */
    private static List<Object[]> query(String sql, Object... params) throws SQLException {
        // Every row is read in full before the method returns, so a database error ends the call
        // before any caller loop has added anything.
        List<Object[]> rows = new ArrayList<Object[]>();
        try (PreparedStatement ps = connection().prepareStatement(sql)) {
            bind(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    // getObject hands back whatever Java type the driver maps each column to;
                    // callers convert it with intOf, strOf or a cast.
                    for (int i = 0; i < n; i++) row[i] = rs.getObject(i + 1);
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * Returns the number of rows changed; several callers use 0 to decide to insert instead.
     */
    private static int update(String sql, Object... params) throws SQLException {
        Connection con = connection();
        int n;
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            bind(ps, params);
            n = ps.executeUpdate();
        }
        // Each call commits on its own, so a method made of several updates does not run them as
        // one transaction.
        commit(con);
        return n;
    }

    private static int intOf(Object o) {
        // SQL NULL reads as 0; any Number the driver returns, such as the result of COUNT or MAX,
        // is narrowed to an int.
        return o == null ? 0 : ((Number) o).intValue();
    }

    private static String strOf(Object o) {
        // SQL NULL reads as an empty string, so missing names and notes come out as empty strings,
        // not null.
        return o == null ? "" : o.toString();
    }

    private static java.sql.Date day(Date d) {
        // Cuts the date to its calendar day in the JVM's time zone: toString gives yyyy-mm-dd and
        // valueOf reads it back at midnight. So 14:30 and 09:00 on the same day give the same DATE
        // key, and a null date gives NO_DATE.
        return d == null ? NO_DATE : java.sql.Date.valueOf(new java.sql.Date(d.getTime()).toString());
    }

    private static int nextId(String table, String column) throws SQLException {
        // The next id is the largest stored id plus 1. Ids 3 and 7 give 8; an empty table gives
        // MAX = NULL, which reads as 0, so the first id is 1.
        return intOf(query("SELECT MAX(" + column + ") FROM " + table).get(0)[0]) + 1;
    }

    private static boolean fail(Exception e) {
        // Returns false so that boolean methods can end with return fail(e); other methods call it
        // and then return their own failure value.
        ErrorReport.process(e);
        return false;
    }

    // ------------------------------------------------------------------ clinics

    @Override
    public void getAvailableClinics(Collection<SimpleClinic> collection) {
        try {
            for (Object[] r : query("SELECT CLINIC_ID, NAME FROM DIARY_CLINIC ORDER BY CLINIC_ID")) {
                // Appends to the caller's collection without clearing it; a NULL name comes in as
                // an empty string.
                collection.add(new SimpleClinic(intOf(r[0]), strOf(r[1])));
            }
        } catch (SQLException e) {
            fail(e);
        }
    }

    @Override
    public HashMap<Integer, String> getClinicNamesAndIds() {
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        getClinicNamesAndIds(map);
        return map;
    }

    @Override
    public void getClinicNamesAndIds(HashMap<Integer, String> outMap) {
        try {
            for (Object[] r : query("SELECT CLINIC_ID, NAME FROM DIARY_CLINIC")) {
                outMap.put(intOf(r[0]), strOf(r[1]));
            }
        } catch (SQLException e) {
            fail(e);
        }
    }

    @Override
    public boolean loadClinicTimes(Clinic outClinic) {
        try {
            // Eight lists, indexes 0 to 7; rows with a DAY_OF_WEEK outside that range are skipped.
            @SuppressWarnings("unchecked")
            ArrayList<Interval>[] days = new ArrayList[8];
            for (int d = 0; d < 8; d++) days[d] = new ArrayList<Interval>();
            for (Object[] r : query("SELECT DAY_OF_WEEK, START_MIN, END_MIN, INC FROM DIARY_CLINIC_TIME "
                    + "WHERE CLINIC_ID = ? ORDER BY DAY_OF_WEEK, START_MIN", outClinic.getId())) {
                int d = intOf(r[0]);
                // Each row becomes an Interval of START_MIN, END_MIN and INC. For example, the row
                // (2, 540, 720, 15) is added to days[2].
                if (d >= 0 && d < 8) days[d].add(new Interval(intOf(r[1]), intOf(r[2]), intOf(r[3])));
            }
            // Every list is handed to the clinic, even an empty one, so a day with no rows
            // replaces that day's old times with none.
            for (int d = 0; d < 8; d++) outClinic.setTimes(d, days[d]);
            return true;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    @Override
    public int getNumClinicEntriesInDataSource(int clinicId) throws Exception {
        // COUNT(*) always yields one row, so get(0) always exists.
        return intOf(query("SELECT COUNT(*) FROM DIARY_APPOINTMENT WHERE CLINIC_ID = ?", clinicId).get(0)[0]);
    }

    @Override
    public String getClinicNameById(int id) throws Exception {
        List<Object[]> rows = query("SELECT NAME FROM DIARY_CLINIC WHERE CLINIC_ID = ?", id);
        // An unknown id gives an empty name, not an exception.
        return rows.isEmpty() ? "" : strOf(rows.get(0)[0]);
    }

    @Override
    public boolean setClinicNameById(String newClinicName, int clinicId) {
        try {
            // When no row matched the update, the clinic is inserted, so the same call both
            // renames a clinic and creates a new one.
            if (update("UPDATE DIARY_CLINIC SET NAME = ? WHERE CLINIC_ID = ?", newClinicName, clinicId) == 0) {
                update("INSERT INTO DIARY_CLINIC (CLINIC_ID, NAME) VALUES (?, ?)", clinicId, newClinicName);
            }
            return true;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    @Override
    public boolean setClinicTimesById(int clinicId, int day, ArrayList<Interval> oTimes) {
        try {
            // The day's old intervals are deleted and one row is inserted per interval; an empty
            // list leaves the day with no times. If an insert fails, the rows already committed
            // stay.
            update("DELETE FROM DIARY_CLINIC_TIME WHERE CLINIC_ID = ? AND DAY_OF_WEEK = ?", clinicId, day);
            for (Interval i : oTimes) {
                update("INSERT INTO DIARY_CLINIC_TIME (CLINIC_ID, DAY_OF_WEEK, START_MIN, END_MIN, INC) "
                        + "VALUES (?, ?, ?, ?, ?)", clinicId, day, i.getStart().getMinutes(),
                        i.getEnd().getMinutes(), i.getInc());
            }
            return true;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    /** Stores the clinic's name and its opening times of every day. */
    @Override
    public boolean storeClinicDetails(Clinic cl, int typeId, int clinicTimeIds) {
        // The name is written first; a failed write stops the loop, and the days not yet written
        // keep their stored times.
        boolean ok = setClinicNameById(cl.getName(), cl.getId());
        // Days 1 to 7 are written; loadClinicTimes also reads index 0, which this loop does not
        // write.
        for (int d = 1; d < 8 && ok; d++) {
            ok = setClinicTimesById(cl.getId(), d, cl.getTimesList(d));
        }
        return ok;
    }

    @Override
    public int loadClinicsFromDataSource(List<Clinic> clinics) {
        try {
            for (Object[] r : query("SELECT CLINIC_ID, NAME FROM DIARY_CLINIC ORDER BY CLINIC_ID")) {
                Clinic c = new Clinic(intOf(r[0]), strOf(r[1]));
                // An error while loading one clinic's times is reported by loadClinicTimes, and
                // the clinic is still added.
                loadClinicTimes(c);
                clinics.add(c);
            }
        } catch (SQLException e) {
            fail(e);
        }
        // The result counts every entry in the list, including any it held before the call.
        return clinics.size();
    }

    @Override
    public boolean deleteFromDiaryClinicTimesbyId(int clinicId) {
        try {
            update("DELETE FROM DIARY_CLINIC_TIME WHERE CLINIC_ID = ?", clinicId);
            return true;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    @Override
    public boolean deleteFromDiaryClinicTimesbyIdAndDay(int clinic_id, int day) {
        try {
            update("DELETE FROM DIARY_CLINIC_TIME WHERE CLINIC_ID = ? AND DAY_OF_WEEK = ?", clinic_id, day);
            return true;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    @Override
    public boolean deleteFromDiaryClinic() {
        try {
            // Only clinic rows are removed; their times and appointments stay in their own tables.
            update("DELETE FROM DIARY_CLINIC");
            return true;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    /** Whether an appointment is booked in the clinic of the id. */
    @Override
    public boolean existsDiaryEntryById(int clinicId) {
        try {
            // The SQLException that getNumClinicEntriesInDataSource lets through is caught here,
            // reported, and read as false.
            return getNumClinicEntriesInDataSource(clinicId) > 0;
        } catch (Exception e) {
            return fail(e);
        }
    }

    @Override
    public DiaryClinicTimeEntryType getDiaryTimeRangeById(int clinic_id) {
        try {
            List<Object[]> rows = query("SELECT START_HOUR, START_MINUTE, END_HOUR, END_MINUTE FROM DIARY_TIMERANGE "
                    + "WHERE CLINIC_ID = ?", clinic_id);
            // No stored range gives null, as does a database error; NULL columns read as 0.
            if (rows.isEmpty()) return null;
            DiaryClinicTimeEntryType t = new DiaryClinicTimeEntryType();
            t.startHour = intOf(rows.get(0)[0]);
            t.startMinute = intOf(rows.get(0)[1]);
            t.endHour = intOf(rows.get(0)[2]);
            t.endMinute = intOf(rows.get(0)[3]);
            return t;
        } catch (SQLException e) {
            fail(e);
            return null;
        }
    }

    @Override
    public boolean deleteAllClinicDiaryTimeEntries() {
        try {
            update("DELETE FROM DIARY_TIMERANGE");
            return true;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    /** Stores the time range of the diary (kept under clinic 0). */
    @Override
    public boolean setDiaryTimeRange(final DiaryClinicTimeEntryType t) {
        try {
            // The range is kept as one row under clinic 0: deleting first lets the insert succeed
            // against the table's primary key.
            update("DELETE FROM DIARY_TIMERANGE WHERE CLINIC_ID = ?", 0);
            update("INSERT INTO DIARY_TIMERANGE (CLINIC_ID, START_HOUR, START_MINUTE, END_HOUR, END_MINUTE) "
                    + "VALUES (?, ?, ?, ?, ?)", 0, t.startHour, t.startMinute, t.endHour, t.endMinute);
            return true;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    // ------------------------------------------------------------------ appointment types

    private static AppointmentType type(Object[] r) {
        // The row's columns must be TYPE_ID, NAME, DESCRIPTION, COLOR, DURATION in that order.
        // COLOR holds getRGB's int; a NULL colour stays null, whereas intOf would give 0, which
        // Color(int) turns into black.
        return new AppointmentType(intOf(r[0]), strOf(r[1]), strOf(r[2]), r[3] == null ? null : new Color(intOf(r[3])),
                intOf(r[4]));
    }

    @Override
    public AppointmentType getAppointmentTypeFromDiaryTypes(int ait) {
        try {
            List<Object[]> rows = query("SELECT TYPE_ID, NAME, DESCRIPTION, COLOR, DURATION FROM DIARY_TYPE "
                    + "WHERE TYPE_ID = ?", ait);
            // An unknown id and a database error both give null.
            return rows.isEmpty() ? null : type(rows.get(0));
        } catch (SQLException e) {
            fail(e);
            return null;
        }
    }

    @Override
    public void getAppointmentTypesFromDiaryTypes(List<AppointmentType> outAppointmentTypes) {
        try {
            for (Object[] r : query("SELECT TYPE_ID, NAME, DESCRIPTION, COLOR, DURATION FROM DIARY_TYPE ORDER BY TYPE_ID")) {
                outAppointmentTypes.add(type(r));
            }
        } catch (SQLException e) {
            fail(e);
        }
    }

    @Override
    public boolean isAppointmentTypeInDataSource(int aid) {
        // A database error looks the same here as a missing type.
        return getAppointmentTypeFromDiaryTypes(aid) != null;
    }

    /** Stores the type: updates it when its id is known, else adds it. Returns its id, or -1. */
    @Override
    public int storeAppointmentEntryType(final AppointmentType appointmentType) {
        // Updates or inserts depending on whether a type with this id is found; both return the
        // id, or -1 on a database error.
        return isAppointmentTypeInDataSource(appointmentType.getId()) ? updateAppointmentEntryType(appointmentType)
                : addAppointmentEntryType(appointmentType);
    }

    @Override
    public int updateAppointmentEntryType(final AppointmentType t) {
        try {
            update("UPDATE DIARY_TYPE SET NAME = ?, DESCRIPTION = ?, COLOR = ?, DURATION = ? WHERE TYPE_ID = ?",
                    t.getName(), t.getDescription(), t.getColor() == null ? null : t.getColor().getRGB(),
                    t.getDuration(), t.getId());
            // The id is returned whether or not a row matched; only a database error gives -1.
            return t.getId();
        } catch (SQLException e) {
            fail(e);
            return -1;
        }
    }

    @Override
    public int addAppointmentEntryType(final AppointmentType t) {
        try {
            // An id above 0 is kept; 0 or less takes MAX(TYPE_ID) + 1, so stored ids 1, 2 and 5
            // give 6.
            int id = t.getId() > 0 ? t.getId() : nextId("DIARY_TYPE", "TYPE_ID");
            update("INSERT INTO DIARY_TYPE (TYPE_ID, NAME, DESCRIPTION, COLOR, DURATION) VALUES (?, ?, ?, ?, ?)", id,
                    t.getName(), t.getDescription(), t.getColor() == null ? null : t.getColor().getRGB(),
                    t.getDuration());
            // The chosen id is written back into the type, so the caller's object matches its new
            // row.
            t.setId(id);
            return id;
        } catch (SQLException e) {
            fail(e);
            return -1;
        }
    }

    /** The id of the appointment type, which the diary keeps as its own id. */
    @Override
    public int getDiaryIdByType(int diaryType) throws Exception {
        // Types are keyed by their own id, so a known id is returned unchanged; an unknown id, or
        // a lookup that failed, throws.
        if (!isAppointmentTypeInDataSource(diaryType)) throw new Exception("no appointment type " + diaryType);
        return diaryType;
    }

    @Override
    public boolean deleteFromDiaryTypeEntries() {
        try {
            update("DELETE FROM DIARY_TYPE");
            return true;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    @Override
    public boolean isAppointmentTypeInUse(int appType) {
        try {
            return intOf(query("SELECT COUNT(*) FROM DIARY_APPOINTMENT WHERE TYPE_ID = ?", appType).get(0)[0]) > 0;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    // ------------------------------------------------------------------ appointments

    private SimpleDiaryEntry entry(Object[] r) {
        // SURNAME, FIRSTNAMES, DOB, PATIENT_ID (NULL read as 0) and HOSPITAL_PID go to the
        // demographics constructor, and ADDRESS to EMAIL go to set(), all by position in
        // APPT_COLUMNS.
        SimplePatientDemographics d = new SimplePatientDemographics(strOf(r[8]), strOf(r[9]), (Date) r[10],
                r[6] == null ? 0 : ((Number) r[6]).longValue(), strOf(r[7]));
        d.set(strOf(r[11]), strOf(r[12]), strOf(r[13]), strOf(r[14]), strOf(r[15]));
        // A stored type costs one extra query per row; a NULL TYPE_ID leaves the type null.
        AppointmentType t = r[5] == null ? null : getAppointmentTypeFromDiaryTypes(intOf(r[5]));
        // APPT_DATE is rebuilt as an SDate from its milliseconds, and START_MIN as an ATime of
        // that many minutes.
        return new SimpleDiaryEntry(intOf(r[0]), intOf(r[1]), new SDate(((Date) r[2]).getTime()),
                new ATime(intOf(r[3])), intOf(r[4]), t, d);
    }

    @Override
    public boolean populateAppointmentList(Date appDate, int clinicId, ArrayList<ApptData> result) {
        try {
            // Only the given clinic on the day of appDate is read; each entry is wrapped in an
            // ApptData and appended to result, which is not cleared.
            for (Object[] r : query("SELECT " + APPT_COLUMNS + " FROM DIARY_APPOINTMENT WHERE CLINIC_ID = ? "
                    + "AND APPT_DATE = ? ORDER BY START_MIN", clinicId, day(appDate))) {
                result.add(new ApptData(entry(r)));
            }
            return true;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    @Override
    public int getDiarySumByClinicAndDate(int clinicId, java.sql.Date appDate) {
        try {
            // The date again goes through day(), so any time part in it does not matter.
            return intOf(query("SELECT COUNT(*) FROM DIARY_APPOINTMENT WHERE CLINIC_ID = ? AND APPT_DATE = ?",
                    clinicId, day(appDate)).get(0)[0]);
        } catch (SQLException e) {
            // An error gives 0, the same answer as a day with no appointments.
            fail(e);
            return 0;
        }
    }

    /** Stores the appointment: a new one (id 0) is added and given its id, a known one updated. */
    @Override
    public boolean storeAppointment(final SimpleDiaryEntry e) {
        SimplePatient p = e.getPatientDetails().getPatient();
        SimplePatientDemographics d = e.getPatientDetails();
        // The type is written as its id, or NULL when the entry has none.
        Object type = e.getAppointmentType() == null ? null : e.getAppointmentType().getId();
        Object dob = p.getDOB() == null ? null : new java.sql.Date(p.getDOB().getTime());
        try {
            // An id above 0 is updated first, and a matched row ends the call. If no row matched,
            // the entry falls through and is inserted under that same id; an id of 0 or less gets
            // MAX + 1 instead.
            if (e.getAppntId() > 0 && update("UPDATE DIARY_APPOINTMENT SET CLINIC_ID = ?, APPT_DATE = ?, START_MIN = ?, "
                    + "DURATION = ?, TYPE_ID = ?, PATIENT_ID = ?, HOSPITAL_PID = ?, SURNAME = ?, FIRSTNAMES = ?, DOB = ?, "
                    + "ADDRESS = ?, TOWN = ?, POSTCODE = ?, TEL = ?, EMAIL = ? WHERE APPT_ID = ?", e.getClinicId(),
                    day(e.getAppntDate()), e.getAppntTime().getMinutes(), e.getAppntDuration(), type, p.getId(),
                    p.getHospitalPid(), p.getSurname(), p.getFirstnames(), dob, d.getAddress(), d.getTown(),
                    d.getPostcode(), d.getTelNumber(), d.getEmailAddress(), e.getAppntId()) > 0) {
                return true;
            }
            int id = e.getAppntId() > 0 ? e.getAppntId() : nextId("DIARY_APPOINTMENT", "APPT_ID");
            // New rows start with MISSED and CANCELLED at 0, so getAppointmentList's default
            // filters include them.
            update("INSERT INTO DIARY_APPOINTMENT (" + APPT_COLUMNS + ", MISSED, CANCELLED) VALUES "
                    + "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0)", id, e.getClinicId(),
                    day(e.getAppntDate()), e.getAppntTime().getMinutes(), e.getAppntDuration(), type, p.getId(),
                    p.getHospitalPid(), p.getSurname(), p.getFirstnames(), dob, d.getAddress(), d.getTown(),
                    d.getPostcode(), d.getTelNumber(), d.getEmailAddress());
            // The id is written back, so storing the same entry again takes the update branch.
            e.setAppntId(id);
            return true;
        } catch (SQLException x) {
            return fail(x);
        }
    }

    @Override
    public boolean moveDiaryAppointmentDate(SimpleDiaryEntry entry, int moveToClinicId, ATime moveToTime,
            java.sql.Date moveToDate) {
        try {
            // Only clinic, start and day are changed; the result is true only when a row with the
            // entry's id existed.
            return update("UPDATE DIARY_APPOINTMENT SET CLINIC_ID = ?, START_MIN = ?, APPT_DATE = ? WHERE APPT_ID = ?",
                    moveToClinicId, moveToTime.getMinutes(), day(moveToDate), entry.getAppntId()) > 0;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    @Override
    public boolean deleteFromDiary(final SimpleDiaryEntry entry) {
        try {
            // True only when a row was deleted; an unknown id gives false.
            return update("DELETE FROM DIARY_APPOINTMENT WHERE APPT_ID = ?", entry.getAppntId()) > 0;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    @Override
    public String getAppointmentNotes(int appointment) {
        try {
            List<Object[]> rows = query("SELECT NOTES FROM DIARY_APPOINTMENT WHERE APPT_ID = ?", appointment);
            // An unknown appointment and NULL notes both give an empty string.
            return rows.isEmpty() ? "" : strOf(rows.get(0)[0]);
        } catch (SQLException e) {
            fail(e);
            return "";
        }
    }

    @Override
    public boolean isAppointmentMissed(int appointment) {
        try {
            List<Object[]> rows = query("SELECT MISSED FROM DIARY_APPOINTMENT WHERE APPT_ID = ?", appointment);
            // A NULL MISSED counts as not missed, and an unknown appointment as not missed.
            return !rows.isEmpty() && intOf(rows.get(0)[0]) != 0;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    /** The appointments of the patient (by id or hospital number, and birth date when given). */
    @Override
    public void getAppointmentList(long patientId, String hospNum, SDate dob, int appointmentTypeId,
            Boolean includeMissed, Boolean includeCancelled, Collection<SimpleDiaryEntry> items) {
        // WHERE 1 = 1 lets each filter be appended as AND …; params gathers the values in the same
        // order as their placeholders.
        StringBuilder sql = new StringBuilder("SELECT " + APPT_COLUMNS + " FROM DIARY_APPOINTMENT WHERE 1 = 1");
        ArrayList<Object> params = new ArrayList<Object>();
        if (patientId != 0) {
            sql.append(" AND PATIENT_ID = ?");
            params.add(patientId);
        }
        if (hospNum != null && hospNum.length() > 0) {
            sql.append(" AND HOSPITAL_PID = ?");
            params.add(hospNum);
        }
        if (dob != null) {
            sql.append(" AND DOB = ?");
            params.add(day(dob));
        }
        if (appointmentTypeId > 0) {
            sql.append(" AND TYPE_ID = ?");
            params.add(appointmentTypeId);
        }
        // Only Boolean.TRUE includes the rows; null and FALSE exclude them. A row whose flag is
        // NULL counts as 0 and is kept.
        if (!Boolean.TRUE.equals(includeMissed)) sql.append(" AND (MISSED IS NULL OR MISSED = 0)");
        if (!Boolean.TRUE.equals(includeCancelled)) sql.append(" AND (CANCELLED IS NULL OR CANCELLED = 0)");
        sql.append(" ORDER BY APPT_DATE, START_MIN");
        try {
            for (Object[] r : query(sql.toString(), params.toArray())) {
                items.add(entry(r));
            }
        } catch (SQLException e) {
            fail(e);
        }
    }

    /**
     * The appointments as diary list rows. The where clause and order criteria are the caller's
     * SQL over the appointment table; the attendance start date, when given, drops the earlier ones.
     */
    @Override
    public ArrayList<DiaryDetailsType> loadDiaryListFromDataSource(String whereClause, String orderCriteria,
            Date attStartDate, boolean subtractAttTime) {
        ArrayList<DiaryDetailsType> list = new ArrayList<DiaryDetailsType>();
        // Left joins keep appointments whose clinic or type row is missing; those names then come
        // out as empty strings through strOf.
        StringBuilder sql = new StringBuilder("SELECT A.APPT_DATE, A.START_MIN, A.NOTES, C.NAME, T.NAME, A.APPT_ID "
                + "FROM DIARY_APPOINTMENT A LEFT JOIN DIARY_CLINIC C ON C.CLINIC_ID = A.CLINIC_ID "
                + "LEFT JOIN DIARY_TYPE T ON T.TYPE_ID = A.TYPE_ID");
        ArrayList<Object> params = new ArrayList<Object>();
        boolean where = whereClause != null && whereClause.trim().length() > 0;
        // The caller's clause is put in brackets, so an OR inside it cannot take in the date
        // filter added after it.
        if (where) sql.append(" WHERE (").append(whereClause).append(')');
        if (attStartDate != null) {
            // The date filter joins a caller's clause with AND; with no clause, it opens the WHERE
            // itself.
            sql.append(where ? " AND" : " WHERE").append(" A.APPT_DATE >= ?");
            params.add(day(attStartDate));
        }
        if (orderCriteria != null && orderCriteria.trim().length() > 0) sql.append(" ORDER BY ").append(orderCriteria);
        try {
            for (Object[] r : query(sql.toString(), params.toArray())) {
                // Each result row is passed by position: type name, date, start as an ATime,
                // notes, clinic name, an empty string, and the appointment id as text.
                list.add(new DiaryDetailsType(strOf(r[4]), (Date) r[0], new ATime(intOf(r[1])), strOf(r[2]),
                        strOf(r[3]), "", strOf(r[5])));
            }
        } catch (SQLException e) {
            fail(e);
        }
        return list;
    }

    // ------------------------------------------------------------------ patients

    private SimplePatientDemographics latestDemographics(String column, Object value) {
        try {
            // The column name becomes part of the SQL text and the value is its one parameter.
            // Rows come newest day first, so the details of the latest-dated appointment win; no
            // row, or an error, gives null.
            List<Object[]> rows = query("SELECT " + APPT_COLUMNS + " FROM DIARY_APPOINTMENT WHERE " + column
                    + " = ? ORDER BY APPT_DATE DESC", value);
            return rows.isEmpty() ? null : entry(rows.get(0)).getPatientDetails();
        } catch (SQLException e) {
            fail(e);
            return null;
        }
    }

    @Override
    public boolean patientExists(long patientId) {
        return framework.patientExists(patientId);
    }

    @Override
    public int getPatientIdByHospitalNumber(String hospitalNumber) {
        return framework.getPatientIdByHospitalNumber(hospitalNumber);
    }

    @Override
    public boolean existsHospitalNumber(String hospitalNumber) {
        // The framework answers 0 for an unknown number, so any other id means the number exists.
        return getPatientIdByHospitalNumber(hospitalNumber) != 0;
    }

    @Override
    public SimplePatientDemographics getPatientDemographicsByPatient(SimplePatient patient) {
        return getPatientDemographicsByPatientId(patient.getId());
    }

    /** The patient's details as last booked in the diary. */
    @Override
    public SimplePatientDemographics getPatientDemographicsByPatientId(long patientId) {
        return latestDemographics("PATIENT_ID", patientId);
    }

    @Override
    public SimplePatient getPatientById(long patientId) {
        SimplePatientDemographics d = getPatientDemographicsByPatientId(patientId);
        // A patient is found here only through the diary's own bookings; one with no appointment
        // gives null.
        return d == null ? null : d.getPatient();
    }

    @Override
    public SimplePatient getPatientByHospitalNumber(String hospNum) {
        SimplePatientDemographics d = latestDemographics("HOSPITAL_PID", hospNum);
        // Details from the latest booking with this number come first.
        if (d != null) return d.getPatient();
        int id = getPatientIdByHospitalNumber(hospNum);
        // Otherwise, a patient the framework knows comes back with only its id and hospital
        // number, its other fields empty or null.
        return id == 0 ? null : new SimplePatient("", "", null, id, hospNum);
    }

    @Override
    public SimplePatientEpisode getLatestPatientEpisode(SimplePatient patient) throws Exception {
        return new SimplePatientEpisode(patient);
    }

    @Override
    public Date getLatestEstimatedDeliveryDateAfterUltraSound(long patientId) {
        return null;
    }

    @Override
    public int getNumFetusFromExamLatestByPatientId(long patientId) throws Exception {
        return -1;
    }

    @Override
    public String getPatientGP(long patient) {
        return null;
    }

    @Override
    public boolean existsDataItem(String i, int appointment) {
        return false;
    }

    // ------------------------------------------------------------------ day notes

    @Override
    public DayNote loadDayNoteFromDiary(int clinicId, Date date) {
        try {
            List<Object[]> rows = query("SELECT NOTE FROM DIARY_DAYNOTE WHERE CLINIC_ID = ? AND NOTE_DATE = ?", clinicId,
                    day(date));
            // No row, or an error, gives null. The note keeps the caller's date object, not the
            // day read back from the table.
            return rows.isEmpty() ? null : new DayNote(clinicId, date, strOf(rows.get(0)[0]));
        } catch (SQLException e) {
            fail(e);
            return null;
        }
    }

    @Override
    public boolean existsDayNote(final DayNote item) {
        // A database error reads as no note.
        return loadDayNoteFromDiary(item.getClinicId(), item.getDate()) != null;
    }

    @Override
    public boolean storeDayNote(final DayNote dn) {
        try {
            // An update that matched nothing is followed by an insert; both leave LOCK_OWNER as it
            // was, so a new row starts unlocked.
            if (update("UPDATE DIARY_DAYNOTE SET NOTE = ? WHERE CLINIC_ID = ? AND NOTE_DATE = ?", dn.getNoteText(),
                    dn.getClinicId(), day(dn.getDate())) == 0) {
                update("INSERT INTO DIARY_DAYNOTE (CLINIC_ID, NOTE_DATE, NOTE) VALUES (?, ?, ?)", dn.getClinicId(),
                        day(dn.getDate()), dn.getNoteText());
            }
            return true;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    @Override
    public boolean deleteDayNoteFromDataSource(int clinicId, Date date) {
        try {
            // True even when no row matched; deleting the row also drops any lock held on it.
            update("DELETE FROM DIARY_DAYNOTE WHERE CLINIC_ID = ? AND NOTE_DATE = ?", clinicId, day(date));
            return true;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    @Override
    public String getDayNoteLockId(final DayNote item) throws Exception {
        List<Object[]> rows = query("SELECT LOCK_OWNER FROM DIARY_DAYNOTE WHERE CLINIC_ID = ? AND NOTE_DATE = ?",
                item.getClinicId(), day(item.getDate()));
        // Throws on a database error; no row and a NULL owner both give an empty string.
        return rows.isEmpty() ? "" : strOf(rows.get(0)[0]);
    }

    /** Takes the note's lock for this program unless another holds it. */
    @Override
    public boolean setDiaryDayNoteLock(final DayNote item) {
        try {
            // The lock is kept in the note's own row, so a missing note is stored first to give
            // the lock a row.
            if (!existsDayNote(item)) storeDayNote(item);
            // The lock is taken only when it is free (NULL or empty) or already this program's;
            // the result is false when another owner holds it or no row exists.
            return update("UPDATE DIARY_DAYNOTE SET LOCK_OWNER = ? WHERE CLINIC_ID = ? AND NOTE_DATE = ? AND "
                    + "(LOCK_OWNER IS NULL OR LOCK_OWNER = '' OR LOCK_OWNER = ?)", owner(), item.getClinicId(),
                    day(item.getDate()), owner()) > 0;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    @Override
    public boolean releaseDiaryDayNoteLock(final DayNote item) {
        try {
            // Only this program's lock is cleared; another owner's lock is left in place, and true
            // is returned either way.
            update("UPDATE DIARY_DAYNOTE SET LOCK_OWNER = NULL WHERE CLINIC_ID = ? AND NOTE_DATE = ? AND LOCK_OWNER = ?",
                    item.getClinicId(), day(item.getDate()), owner());
            return true;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    @Override
    public boolean releaseAllDiaryDayNoteLocks() {
        try {
            // Clears this program's lock on every note, of any clinic and day.
            update("UPDATE DIARY_DAYNOTE SET LOCK_OWNER = NULL WHERE LOCK_OWNER = ?", owner());
            return true;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    private static String owner() {
        // Gives the same value as DayLock.OWNER, so the lock rows that DayLock writes under that
        // id are the ones releaseAllDiaryLocks removes.
        return java.lang.management.ManagementFactory.getRuntimeMXBean().getName();
    }

    // ------------------------------------------------------------------ locks

    /** 0 when the lock is free or held by lockId, 1 when another holds it, -1 on an error. */
    @Override
    public int queryDiaryLockState(String lockId, int instanceType, Date date) {
        try {
            // The key is the instance type and the day from day(): DayLock's whole-diary lock, for
            // example, is stored under instance type -1 and NO_DATE.
            List<Object[]> rows = query("SELECT OWNER FROM DIARY_LOCK WHERE INSTANCE_TYPE = ? AND LOCK_DATE = ?",
                    instanceType, day(date));
            // No row means free; an owner equal to lockId also counts as free, so taking a lock
            // you already hold succeeds.
            return rows.isEmpty() || lockId.equals(strOf(rows.get(0)[0])) ? 0 : 1;
        } catch (SQLException e) {
            fail(e);
            return -1;
        }
    }

    @Override
    public int setDiaryLock(String lockId, int instanceType, Date date, boolean overwriteExistingLock) {
        try {
            int state = queryDiaryLockState(lockId, instanceType, date);
            // Only a lock held by another owner stops the call, unless overwriteExistingLock is
            // set.
            if (state == 1 && !overwriteExistingLock) return 1;
            // The old row is deleted and a new one inserted with the current time, which also
            // refreshes LOCKED_AT for a lock already held and so pushes its expiry back.
            update("DELETE FROM DIARY_LOCK WHERE INSTANCE_TYPE = ? AND LOCK_DATE = ?", instanceType, day(date));
            update("INSERT INTO DIARY_LOCK (INSTANCE_TYPE, LOCK_DATE, OWNER, LOCKED_AT) VALUES (?, ?, ?, ?)",
                    instanceType, day(date), lockId, new Timestamp(System.currentTimeMillis()));
            return 0;
        } catch (SQLException e) {
            fail(e);
            return -1;
        }
    }

    /** Releases the lock of lockId, or whoever holds it when forRemoteInstance. */
    @Override
    public int releaseDiaryLock(String lockId, int instanceType, Date date, boolean forRemoteInstance) {
        try {
            if (forRemoteInstance) {
                update("DELETE FROM DIARY_LOCK WHERE INSTANCE_TYPE = ? AND LOCK_DATE = ?", instanceType, day(date));
            } else {
                update("DELETE FROM DIARY_LOCK WHERE INSTANCE_TYPE = ? AND LOCK_DATE = ? AND OWNER = ?", instanceType,
                        day(date), lockId);
            }
            // Returns 0 whether or not a row was removed.
            return 0;
        } catch (SQLException e) {
            fail(e);
            return -1;
        }
    }

    @Override
    public boolean releaseAllDiaryLocks() {
        try {
            // Removes every lock row this JVM owns, whatever its instance type or day.
            update("DELETE FROM DIARY_LOCK WHERE OWNER = ?", owner());
            return true;
        } catch (SQLException e) {
            return fail(e);
        }
    }

    @Override
    public boolean releaseExpiredDiaryLocks() {
        try {
            // Any lock taken more than LOCK_EXPIRY_MS ago is removed, whoever owns it: with
            // 600,000 ms, a lock taken at 10:00 goes on any call after 10:10.
            update("DELETE FROM DIARY_LOCK WHERE LOCKED_AT < ?",
                    new Timestamp(System.currentTimeMillis() - LOCK_EXPIRY_MS));
            return true;
        } catch (SQLException e) {
            return fail(e);
        }
    }
}
