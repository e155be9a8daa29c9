/*
 * Declares every read and write the diary makes on its store: clinics and their weekly times,
 * appointment types, appointments, day notes, the diary time range, diary and day-note locks, and
 * patient lookups. DayLock and DayNote each hold one in a static field set to an SQLSource and
 * call it directly. Several methods fill a collection, list or map passed in rather than returning
 * one. In SQLSource, most methods report database errors themselves and return a failure value;
 * those declared to throw Exception pass the error on.
 */
package com.miroria.api.diary.source;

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
import com.miroria.api.utils.ATime;
import com.miroria.api.utils.SDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Where the diary keeps its clinics, appointments, day notes and locks, and what it reads of
 * the patients. The program's source is {@link SQLSource}, over the program's database.
 */
public interface DiarySource {

    Date getLatestEstimatedDeliveryDateAfterUltraSound(long patientId);

    /**
     * SQLSource adds the clinics in id order to the given collection and does not clear it first.
     */
    void getAvailableClinics(Collection<SimpleClinic> collection);

    HashMap<Integer, String> getClinicNamesAndIds();

    /**
     * Entries already in outMap stay; a clinic id already present is overwritten with its stored
     * name.
     */
    void getClinicNamesAndIds(HashMap<Integer, String> outMap);

    boolean patientExists (long patientId);

    AppointmentType getAppointmentTypeFromDiaryTypes(int ait);

    void getAppointmentTypesFromDiaryTypes (List<AppointmentType> outAppointmentTypes);

    boolean isAppointmentTypeInDataSource (int aid);

    /**
     * Updates the type when its id is stored, else adds it; SQLSource returns the id on success
     * and -1 on a database error.
     */
    int storeAppointmentEntryType (final AppointmentType appointmentType);

    int updateAppointmentEntryType (final AppointmentType appointmentType);

    int addAppointmentEntryType (final AppointmentType appointmentType);

    /**
     * SQLSource returns the type id itself and throws when no such type is stored.
     */
    int getDiaryIdByType (int diaryType) throws Exception;

    boolean deleteFromDiaryTypeEntries ();

    SimplePatientDemographics getPatientDemographicsByPatient(SimplePatient patient);

    SimplePatientDemographics getPatientDemographicsByPatientId(long patientId);

    SimplePatient getPatientById(long patientId);

    SimplePatientEpisode getLatestPatientEpisode(SimplePatient patient) throws Exception;

    /**
     * True only when a row with the entry's id was removed.
     */
    boolean deleteFromDiary (final SimpleDiaryEntry entry);

    /**
     * Appends the clinic's appointments on the day of appDate to result, in order of start time.
     */
    boolean populateAppointmentList (Date appDate, int clinicId, ArrayList<ApptData> result);

    int getDiarySumByClinicAndDate (int clinicId, java.sql.Date appDate);

    boolean storeAppointment (final SimpleDiaryEntry dbi);

    /**
     * Moves the stored row only; the entry object passed in keeps its old clinic, time and day.
     */
    boolean moveDiaryAppointmentDate (SimpleDiaryEntry entry, int moveToClinicId, ATime moveToTime, java.sql.Date moveToDate);

    boolean loadClinicTimes (Clinic outClinic);

    int getNumClinicEntriesInDataSource (int clinicId) throws Exception;

    String getClinicNameById (int id) throws Exception;

    boolean setClinicNameById(String newClinicName, int clinicId);

    boolean setClinicTimesById(int clinicId, int day, ArrayList<Interval> oTimes);

    boolean storeClinicDetails(Clinic cl, int typeId, int clinicTimeIds);

    int loadClinicsFromDataSource(List<Clinic> clinics);

    boolean deleteFromDiaryClinicTimesbyId (int clinicId);

    boolean deleteFromDiaryClinic();

    boolean existsDiaryEntryById (int appointmentId);

    /**
     * SQLSource answers 0 when the lock is free or held by lockId, 1 when another owner holds it,
     * and -1 on an error. A null date stands for the lock of the whole diary.
     */
    int queryDiaryLockState (java.lang.String lockId, int instanceType, java.util.Date date);

    /**
     * Returns 0 when lockId now holds the lock, and 1 when another owner holds it and
     * overwriteExistingLock is false. DayLock.lock keeps this value as its state.
     */
    int setDiaryLock (java.lang.String lockId, int instanceType, java.util.Date date, boolean overwriteExistingLock);

    /**
     * With forRemoteInstance, the lock is removed whoever holds it; otherwise only lockId's lock
     * is removed.
     */
    int releaseDiaryLock (java.lang.String lockId, int instanceType, java.util.Date date, boolean forRemoteInstance);

    boolean releaseAllDiaryLocks ();

    /**
     * DayLock.waitForLock calls this before its first try, so old locks left by a stopped program
     * do not block it.
     */
    boolean releaseExpiredDiaryLocks();

    /**
     * Returns null when the day has no note; DayNote.load turns that into an empty note.
     */
    DayNote loadDayNoteFromDiary (int clinicId, Date date);

    boolean existsDayNote (final DayNote item);

    boolean storeDayNote (final DayNote dn);

    boolean deleteDayNoteFromDataSource (int clinicId, Date date);

    String getDayNoteLockId (final DayNote item) throws Exception;

    /**
     * True when this program holds the note's lock after the call; false when another owner holds
     * it.
     */
    boolean setDiaryDayNoteLock (final DayNote item);

    boolean releaseDiaryDayNoteLock (final DayNote item);

    boolean releaseAllDiaryDayNoteLocks ();

    /**
     * The where clause and order criteria go into the SQL as text, not as parameters.
     */
    ArrayList<DiaryDetailsType> loadDiaryListFromDataSource(String whereClause, String orderCriteria, Date attStartDate, boolean subtractAttTime);

    DiaryClinicTimeEntryType getDiaryTimeRangeById (int clinic_id);

    boolean deleteAllClinicDiaryTimeEntries();

    boolean setDiaryTimeRange (final DiaryClinicTimeEntryType dctet);

    int getNumFetusFromExamLatestByPatientId (long patientId) throws Exception;

    boolean deleteFromDiaryClinicTimesbyIdAndDay (int clinic_id, int day);

    int getPatientIdByHospitalNumber(String hospitalNumber);

    boolean existsHospitalNumber (String hospitalNumber);

    boolean existsDataItem (String i, int appointment);

    String getAppointmentNotes(int appointment);

    boolean isAppointmentMissed(int appointment);

    boolean isAppointmentTypeInUse (int appType);

    String getPatientGP(long patient);

    SimplePatient getPatientByHospitalNumber(String hospNum);

    /**
     * A patient id of 0, an empty hospital number, a null birth date and a type id of 0 or less
     * each mean no filter on that field; missed and cancelled appointments are left out unless
     * their flag is Boolean.TRUE.
     */
    void getAppointmentList(long patientId, String hospNum, SDate dob, int appointmentTypeId, Boolean includeMissed, Boolean includeCancelled, Collection<SimpleDiaryEntry> items);
}
