/*
 * Implements DiarySource with methods that keep no state and reach no data store. Apart from two,
 * each method answers with a fixed value such as null, false, 0, -1 or an empty string, and each
 * method that takes an output collection or map leaves it unchanged.
 * getNumClinicEntriesInDataSource and getClinicNameById instead throw an Exception whose message
 * is taken from errorMessages. That array is built once, when the class initializes, by passing
 * each literal through decode. No method depends on an earlier call, so callers may invoke them in
 * any order.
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

public class WebSource implements DiarySource {

    /**
     * Entries are built in array order during class initialization. Index 0 is thrown by
     * getNumClinicEntriesInDataSource and index 1 by getClinicNameById, so reordering entries
     * swaps their messages.
     */
    private static final String[] errorMessages = {
            decode(""),
            decode("")
    };

    // Each character is XORed with a repeating five-value key.
    private static String decode(String encoded) {
        // toCharArray hands back a fresh array, so the caller's string is left as it is.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key depends only on the position modulo 5, so positions 0, 5 and 10 share one
            // key, and position 7 uses the same key as position 2.
            switch (index % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 5;
                    break;
            }
            // XOR is its own inverse, so running decode on its own output restores the input. Both
            // operands fit in 16 bits, so the cast back to char loses nothing.
            chars[index] = (char) (chars[index] ^ key);
        }
        // intern returns the pooled instance, so equal decoded texts share one String object.
        return new String(chars).intern();
    }

    @Override
    public Date getLatestEstimatedDeliveryDateAfterUltraSound(long patientId) {
        // Returns null for every patientId, so callers get no date to compare.
        return null;
    }

    @Override
    public void getAvailableClinics(Collection<SimpleClinic> collection) {

    }

    @Override
    public HashMap<Integer, String> getClinicNamesAndIds() {
        // Passes null as the output map. The overload's body is empty, so the null is never
        // dereferenced.
        getClinicNamesAndIds(null);
        // Callers receive null rather than a map, even though the overload ran first.
        return null;
    }

    @Override
    public void getClinicNamesAndIds(HashMap<Integer, String> outMap) {

    }

    @Override
    public boolean patientExists (long patientId) {
        // Reports false for every id, including ids that other methods here might be asked about.
        return false;
    }

    @Override
    public AppointmentType getAppointmentTypeFromDiaryTypes(int ait) {
        return null;
    }

    @Override
    public void getAppointmentTypesFromDiaryTypes (List<AppointmentType> outAppointmentTypes) {

    }

    @Override
    public boolean isAppointmentTypeInDataSource (int aid) {
        return false;
    }

    @Override
    public int storeAppointmentEntryType (final AppointmentType appointmentType) {
        // All three appointment-type write methods return 0 for any appointmentType, and none
        // reads its fields.
        return 0;
    }

    @Override
    public int updateAppointmentEntryType (final AppointmentType appointmentType) {
        return 0;
    }

    @Override
    public int addAppointmentEntryType (final AppointmentType appointmentType) {
        return 0;
    }

    @Override
    public int getDiaryIdByType (int diaryType) throws Exception {
        // Declared to throw but never does; it returns -1 for every diaryType.
        return -1;
    }

    @Override
    public boolean deleteFromDiaryTypeEntries () {
        return false;
    }

    @Override
    public SimplePatientDemographics getPatientDemographicsByPatient(SimplePatient patient) {
        return null;
    }

    @Override
    public SimplePatientDemographics getPatientDemographicsByPatientId(long patientId) {
        return null;
    }

    @Override
    public SimplePatient getPatientById(long patientId) {
        return null;
    }

    @Override
    public SimplePatientEpisode getLatestPatientEpisode(SimplePatient patient) throws Exception {
        return null;
    }

    @Override
    public boolean deleteFromDiary (final SimpleDiaryEntry entry) {
        return false;
    }

    /**
     * The result list is not touched, and false is returned for any date and clinic.
     */
    @Override
    public boolean populateAppointmentList (Date appDate, int clinicId, ArrayList<ApptData> result) {
        return false;
    }

    @Override
    public int getDiarySumByClinicAndDate (int clinicId, java.sql.Date appDate) {
        return 0;
    }

    @Override
    public boolean storeAppointment (final SimpleDiaryEntry dbi) {
        return false;
    }

    @Override
    public boolean moveDiaryAppointmentDate (SimpleDiaryEntry entry, int moveToClinicId, ATime moveToTime, java.sql.Date moveToDate) {
        return false;
    }

    @Override
    public boolean loadClinicTimes (Clinic outClinic) {
        return false;
    }

    @Override
    public int getNumClinicEntriesInDataSource (int clinicId) throws Exception {
        // Throws on every call regardless of clinicId, so callers must catch the checked Exception
        // declared here.
        throw new Exception(errorMessages[0]);
    }

    @Override
    public String getClinicNameById (int id) throws Exception {
        // Same pattern as above with the second message, so no clinic name is ever returned.
        throw new Exception(errorMessages[1]);
    }

    @Override
    public boolean setClinicNameById(String newClinicName, int clinicId)
    {
        return false;
    }

    @Override
    public boolean setClinicTimesById(int clinicId, int day, ArrayList<Interval> oTimes)
    {
        return false;
    }

    @Override
    public boolean storeClinicDetails(Clinic cl, int typeId, int clinicTimeIds) {
        return false;
    }

    @Override
    public int loadClinicsFromDataSource(List<Clinic> clinics) {
        return 0;
    }

    @Override
    public boolean deleteFromDiaryClinicTimesbyId (int clinicId) {
        return false;
    }

    @Override
    public boolean deleteFromDiaryClinic() {
        return false;
    }

    @Override
    public boolean existsDiaryEntryById (int appointmentId) {
        return false;
    }

    @Override
    public int queryDiaryLockState (java.lang.String lockId, int instanceType, java.util.Date date) {
        // All three lock methods return -1 for any lock id, instance type and date. setDiaryLock
        // ignores overwriteExistingLock, and releaseDiaryLock ignores forRemoteInstance.
        return -1;
    }

    @Override
    public int setDiaryLock (java.lang.String lockId, int instanceType, java.util.Date date, boolean overwriteExistingLock) {
        return -1;
    }

    @Override
    public int releaseDiaryLock (java.lang.String lockId, int instanceType, java.util.Date date, boolean forRemoteInstance){
        return -1;
    }

    @Override
    public boolean releaseAllDiaryLocks () {
        return false;
    }

    @Override
    public boolean releaseExpiredDiaryLocks() {
        return false;
    }

    @Override
    public DayNote loadDayNoteFromDiary (int clinicId, Date date) {
        // Returns null for any clinic and date, while existsDayNote below reports false for any
        // note.
        return null;
    }

    @Override
    public boolean existsDayNote (final DayNote item) {
        return false;
    }

    @Override
    public boolean storeDayNote (final DayNote dn) {
        return false;
    }

    @Override
    public boolean deleteDayNoteFromDataSource (int clinicId, Date date) {
        return false;
    }

    @Override
    public String getDayNoteLockId (final DayNote item) throws Exception {
        // Returns an empty string rather than null, and nothing in the body throws the declared
        // Exception.
        return "";
    }

    @Override
    public boolean setDiaryDayNoteLock (final DayNote item) {
        return false;
    }

    @Override
    public boolean releaseDiaryDayNoteLock (final DayNote item) {
        return false;
    }

    @Override
    public boolean releaseAllDiaryDayNoteLocks () {
        return false;
    }

    @Override
    public ArrayList<DiaryDetailsType> loadDiaryListFromDataSource(String whereClause, String orderCriteria, Date attStartDate, boolean subtractAttTime) {
        // Returns null, not an empty list, for any where clause, ordering or start date.
        // subtractAttTime has no effect.
        return null;
    }

    @Override
    public DiaryClinicTimeEntryType getDiaryTimeRangeById (int clinic_id) {
        return null;
    }

    @Override
    public boolean deleteAllClinicDiaryTimeEntries() {
        return false;
    }

    @Override
    public boolean setDiaryTimeRange (final DiaryClinicTimeEntryType dctet) {
        return false;
    }

    @Override
    public int getNumFetusFromExamLatestByPatientId (long patientId) throws Exception {
        // Returns -1 for every patientId, and the declared Exception is never thrown.
        return -1;
    }

    @Override
    public boolean deleteFromDiaryClinicTimesbyIdAndDay (int clinic_id, int day) {
        return false;
    }

    @Override
    public int getPatientIdByHospitalNumber(String hospitalNumber) {
        // Returns 0 for any hospital number, while existsHospitalNumber reports false and
        // getPatientByHospitalNumber returns null.
        return 0;
    }

    @Override
    public boolean existsHospitalNumber (String hospitalNumber) {
        return false;
    }

    @Override
    public boolean existsDataItem (String i, int appointment) {
        return false;
    }


    @Override
    public String getAppointmentNotes(int appointment) {
        // Returns an empty string for every appointment, whereas getPatientGP below returns null.
        return "";
    }

    @Override
    public boolean isAppointmentMissed(int appointment) {
        return false;
    }

    @Override
    public boolean isAppointmentTypeInUse (int appType) {
        return false;
    }

    @Override
    public String getPatientGP(long patient) {
        return null;
    }

    @Override
    public SimplePatient getPatientByHospitalNumber(String hospNum) {
        return null;
    }

    /**
     * Leaves items unchanged for every filter combination, including null includeMissed or
     * includeCancelled.
     */
    @Override
    public void getAppointmentList(long patientId, String hospNum, SDate dob, int appointmentTypeId, Boolean includeMissed, Boolean includeCancelled, Collection<SimpleDiaryEntry> items) {
    }
}
