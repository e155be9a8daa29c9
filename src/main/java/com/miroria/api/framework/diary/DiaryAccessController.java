/*
 * Gives callers one shared entry point for appointment diary data: looking up appointment types
 * and clinics, building unsaved diary entries, and adding, deleting, moving and searching entries.
 * Lookups and patient checks go through one static DiarySource that the static initializer
 * creates. Writes, deletes, moves and overlap checks go through an ApptData built around each
 * entry. The entry-building methods return an entry with appointment id 0; addDiaryEntry saves it
 * and stores the new id on it, and deleteDiaryEntry needs a non-zero id and resets it to 0
 * afterwards. Failures are raised as DiaryException subclasses whose messages come from the
 * strings table.
 */
package com.miroria.api.framework.diary;

import com.miroria.api.diary.ApptData;
import com.miroria.api.diary.models.AppointmentType;
import com.miroria.api.diary.models.SimpleClinic;
import com.miroria.api.diary.models.SimpleDiaryEntry;
import com.miroria.api.diary.models.SimplePatient;
import com.miroria.api.diary.models.SimplePatientDemographics;
import com.miroria.api.diary.source.DiarySource;
import com.miroria.api.diary.source.SQLSource;
import com.miroria.api.utils.ATime;
import com.miroria.api.utils.SDate;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.List;

public class DiaryAccessController {

    /**
     * Created lazily by the first getDiaryAccess call and shared by every later caller.
     */
    private static DiaryAccessController instance;

    /**
     * Used by every instance method for reference data and patient lookups. The static initializer
     * sets it once, so it is ready before getDiaryAccess can return.
     */
    private static DiarySource diarySource;

    /**
     * Private, so getDiaryAccess is the only way to get an instance.
     */
    private DiaryAccessController() {
    }

    /**
     * Synchronized so that two threads calling at the same time cannot both see null and build two
     * instances.
     */
    public static synchronized DiaryAccessController getDiaryAccess() {
        if (instance == null) {
            instance = new DiaryAccessController();
        }
        return instance;
    }

    /**
     * Reads the full list of appointment types into a new list on every call, with no caching, and
     * returns the first one whose name matches while ignoring case. It returns null when nothing
     * matches, and a null name never matches, since equalsIgnoreCase(null) is false.
     */
    public AppointmentType getAppointmentTypeByName(String apptTypeName) {
        AppointmentType result = null;
        List<AppointmentType> appointmentTypes = new ArrayList<>();
        diarySource.getAppointmentTypesFromDiaryTypes(appointmentTypes);
        for (AppointmentType appointmentType : appointmentTypes) {
            if (appointmentType.getName().equalsIgnoreCase(apptTypeName)) {
                result = appointmentType;
                break;
            }
        }

        return result;
    }

    /**
     * Same scan as the name lookup, but it compares ids exactly. If several types share an id, the
     * first in source order wins; if none has it, the result is null.
     */
    public AppointmentType getAppointmentTypeById(int apptTypeId) {
        AppointmentType result = null;
        List<AppointmentType> appointmentTypes = new ArrayList<>();
        diarySource.getAppointmentTypesFromDiaryTypes(appointmentTypes);
        for (AppointmentType appointmentType : appointmentTypes) {
            if (appointmentType.getId() == apptTypeId) {
                result = appointmentType;
                break;
            }
        }

        return result;
    }

    /**
     * Reloads the available clinics on every call and returns the first whose name matches while
     * ignoring case, or null if none does.
     */
    public SimpleClinic getClinicByName(String clinicName) {
        SimpleClinic result = null;
        List<SimpleClinic> clinicList = new ArrayList<>();
        diarySource.getAvailableClinics(clinicList);
        for (SimpleClinic SimpleClinic : clinicList) {
            if (SimpleClinic.getClinicName().equalsIgnoreCase(clinicName)) {
                result = SimpleClinic;
                break;
            }
        }

        return result;
    }

    /**
     * Same clinic scan, matching on the numeric clinic id; returns null when no clinic has that
     * id.
     */
    public SimpleClinic getClinicById(int clinicId) {
        SimpleClinic result = null;
        List<SimpleClinic> clinicList = new ArrayList<>();
        diarySource.getAvailableClinics(clinicList);
        for (SimpleClinic SimpleClinic : clinicList) {
            if (SimpleClinic.getClinicId() == clinicId) {
                result = SimpleClinic;
                break;
            }
        }

        return result;
    }

    /**
     * A deque is used only to read its head: this returns the first clinic in the order the source
     * adds them, or null when the source adds none, because peekFirst returns null on an empty
     * deque.
     */
    public SimpleClinic getFirstClinic() {
        Deque<SimpleClinic> clinicList = new ArrayDeque<>();
        diarySource.getAvailableClinics(clinicList);
        return clinicList.peekFirst();
    }

    /**
     * Shorthand that books the appointment for SDate.today().
     */
    public SimpleDiaryEntry initiateDiaryEntry(String patientSurname, SimpleClinic SimpleClinic, ATime startTime) {
        return initiateDiaryEntry(patientSurname, SimpleClinic, SDate.today(), startTime);
    }

    /**
     * Builds an entry with id 0, a fixed 30 slots, no appointment type and demographics holding
     * only the surname. Nothing is written or checked against the source, and the clinic must be
     * non-null because its id is read here.
     */
    public SimpleDiaryEntry initiateDiaryEntry(String patientSurname, SimpleClinic SimpleClinic, SDate appointmentDate, ATime startTime) {
        AppointmentType apptType = null;
        return new SimpleDiaryEntry(0, SimpleClinic.getClinicId(), appointmentDate, startTime, 30, apptType, new SimplePatientDemographics(patientSurname, "", null, 0, ""));
    }

    /**
     * Shorthand that books today's date.
     */
    public SimpleDiaryEntry initiateDiaryEntry(String patientSurname, String patientFirstnames, SDate patientDob, SimpleClinic SimpleClinic, ATime startTime, int apptSlots) {
        return initiateDiaryEntry(patientSurname, patientFirstnames, patientDob, SimpleClinic, SDate.today(), startTime, apptSlots);
    }

    /**
     * Like the surname-only form, but it takes first names, date of birth and a slot count from
     * the caller. The hospital number is left empty and no patient lookup is made.
     */
    public SimpleDiaryEntry initiateDiaryEntry(String patientSurname, String patientFirstnames, SDate patientDob, SimpleClinic SimpleClinic, SDate appointmentDate, ATime startTime, int apptSlots) {
        AppointmentType apptType = null;
        return new SimpleDiaryEntry(0, SimpleClinic.getClinicId(), appointmentDate, startTime, apptSlots, apptType, new SimplePatientDemographics(patientSurname, patientFirstnames, patientDob, 0, ""));
    }

    /**
     * Shorthand that books today's date; it passes on any mismatch error from the full form.
     */
    public SimpleDiaryEntry initiateDiaryEntry(String patientHospitalNum, String patientSurname, String patientFirstnames, SDate patientDob, SimpleClinic SimpleClinic, ATime startTime, int apptSlots) throws DiaryEntryInitializationException {
        return initiateDiaryEntry(patientHospitalNum, patientSurname, patientFirstnames, patientDob, SimpleClinic, SDate.today(), startTime, apptSlots);
    }

    /**
     * Builds the entry from the given details and then looks up the hospital number. If no patient
     * is registered, the entry is returned without a linked patient. If one is found, that stored
     * record is linked only when the supplied details agree with it.
     */
    public SimpleDiaryEntry initiateDiaryEntry(String patientHospitalNum, String patientSurname, String patientFirstnames, SDate patientDob, SimpleClinic SimpleClinic, SDate appointmentDate, ATime startTime, int apptSlots) throws DiaryEntryInitializationException {
        AppointmentType apptType = null;
        SimpleDiaryEntry diaryEntry = new SimpleDiaryEntry(0, SimpleClinic.getClinicId(), appointmentDate, startTime, apptSlots, apptType, new SimplePatientDemographics(patientSurname, patientFirstnames, patientDob, 0, patientHospitalNum));
        SimplePatient existingPatient = diarySource.getPatientByHospitalNumber(patientHospitalNum);
        if (existingPatient != null) {
            boolean isPatient;
            // A field counts as a match when the supplied value is null or the stored value is
            // null or empty, so callers may leave fields out. For example, a null surname passes
            // this step even when a surname is stored.
            if ((patientSurname != null) && (existingPatient.getSurname() != null) && (existingPatient.getSurname().length() != 0)) {
                isPatient = patientSurname.equalsIgnoreCase(existingPatient.getSurname());
            } else {
                isPatient = true;
            }
            // This runs only if the surname check passed, so the first mismatch decides the
            // outcome.
            if (isPatient && ((patientFirstnames != null) && (existingPatient.getFirstnames() != null) && (existingPatient.getFirstnames().length() != 0))) {
                isPatient = patientFirstnames.equalsIgnoreCase(existingPatient.getFirstnames());
            }
            if (isPatient && (patientDob != null) && (existingPatient.getDOB() != null)) {
                // Both dates are formatted with the same pattern from the strings table and
                // compared as text, so only what that pattern prints takes part in the comparison.
                isPatient = patientDob.toString(strings[6]).equals(new SDate(existingPatient.getDOB().getTime()).toString(strings[6]));
            }
            if (isPatient) {
                // Links the stored patient to the entry, so later calls on it work with the
                // registered record.
                diaryEntry.getPatientDetails().setPatient(existingPatient);
            } else {
                // A mismatch throws instead of returning, so a caller never gets an entry linked
                // to a patient whose details disagree.
                throw new DiaryEntryInitializationException(strings[7]);
            }
        }

        return diaryEntry;
    }

    /**
     * Shorthand that books today's date.
     */
    public SimpleDiaryEntry initiateDiaryEntry(long hospitalId, SimpleClinic SimpleClinic, ATime startTime, int apptSlots) throws DiaryEntryInitializationException {
        return initiateDiaryEntry(hospitalId, SimpleClinic, SDate.today(), startTime, apptSlots);
    }

    /**
     * Finds the patient by internal id rather than hospital number. Unlike the demographics form,
     * an unknown patient is an error here, not an entry without a linked patient. The last
     * parameter goes straight to the entry as its slot count.
     */
    public SimpleDiaryEntry initiateDiaryEntry(long hospitalId, SimpleClinic SimpleClinic, SDate appointmentDate, ATime startTime, int looks) throws DiaryEntryInitializationException {
        AppointmentType apptType = null;
        SimpleDiaryEntry diaryEntry = new SimpleDiaryEntry(0, SimpleClinic.getClinicId(), appointmentDate, startTime, looks, apptType, new SimplePatientDemographics("", "", null, 0, ""));
        SimplePatient existingPatient = diarySource.getPatientById(hospitalId);
        if (existingPatient != null) {
            diaryEntry.getPatientDetails().setPatient(existingPatient);
        } else {
            throw new DiaryEntryInitializationException(strings[5]);
        }

        return diaryEntry;
    }

    /**
     * Shorthand that books today's date.
     */
    public SimpleDiaryEntry initiateDiaryEntry(String hospitalPid, SimpleClinic SimpleClinic, ATime startTime, int apptSlots) throws DiaryEntryInitializationException {
        return initiateDiaryEntry(hospitalPid, SimpleClinic, SDate.today(), startTime, apptSlots);
    }

    /**
     * Finds the patient by hospital number only; an unknown number throws instead of returning an
     * entry without a linked patient.
     */
    public SimpleDiaryEntry initiateDiaryEntry(String hospitalPid, SimpleClinic SimpleClinic, SDate appointmentDate, ATime startTime, int looks) throws DiaryEntryInitializationException {
        AppointmentType apptType = null;
        SimpleDiaryEntry diaryEntry = new SimpleDiaryEntry(0, SimpleClinic.getClinicId(), appointmentDate, startTime, looks, apptType, new SimplePatientDemographics("", "", null, 0, hospitalPid));
        SimplePatient existingPatient = diarySource.getPatientByHospitalNumber(hospitalPid);
        if (existingPatient != null) {
            diaryEntry.getPatientDetails().setPatient(existingPatient);
        } else {
            throw new DiaryEntryInitializationException(strings[0]);
        }

        return diaryEntry;
    }

    /**
     * Refuses to write when ApptData reports that the patient's hospital number is already booked.
     * Otherwise it writes the entry and copies the generated appointment id onto the caller's
     * entry, so a later delete or move can find it. The entry must already have a linked patient,
     * because that patient's hospital number is read first.
     */
    public void addDiaryEntry(SimpleDiaryEntry diaryEntry) throws DiaryEntryException {
        ApptData apptData = new ApptData(diaryEntry);
        if (!apptData.isDuplicatedPatient(diaryEntry.getPatientDetails().getPatient().getHospitalPid())) {
            if (apptData.write()) {
                diaryEntry.setAppntId(apptData.getAppntId());
            } else {
                throw new DiaryEntryException(strings[8]);
            }
        } else {
            throw new DiaryEntryException(strings[9]);
        }
    }

    /**
     * Throws before deleting anything if the entry was never saved (id 0) or its patient conflicts
     * with the source. It returns false, keeping the id, when ApptData.delete reports failure.
     */
    public boolean deleteDiaryEntry(SimpleDiaryEntry diaryEntry) throws DiaryEntryException {
        boolean b = false;
        ApptData apptData = new ApptData(diaryEntry);
        if (diaryEntry.getAppntId() == 0) {
            throw new DiaryEntryException(strings[4]);
        }
        // The consistency check below runs only when the patient id is non-zero and the hospital
        // number is non-empty; for example, a patient id of 0 skips the source lookup.
        long patientId = diaryEntry.getPatientDetails().getPatient().getId();
        String hospitalPid = diaryEntry.getPatientDetails().getPatient().getHospitalPid();
        // a known patient must match the one registered under the hospital number
        if ((patientId != 0) && (hospitalPid != null) && (hospitalPid.length() > 0) && (diarySource.getPatientByHospitalNumber(hospitalPid).getId() != patientId)) {
            throw new DiaryEntryException(strings[3]);
        }
        b = apptData.delete();
        if (b) {
            // Resetting the id marks the entry as unsaved again, so a second delete throws instead
            // of reaching the store.
            diaryEntry.setAppntId(0);
        }

        return b;
    }

    /**
     * Keeps the same millisecond value. A null input stays null, and the private move reads null
     * as "keep the current date".
     */
    private java.sql.Date getSQLDate(Date date) {
        if (date != null) {
            return new java.sql.Date(date.getTime());
        }
        return null;
    }

    /**
     * Changes only the start time and keeps the clinic and date.
     */
    public SimpleDiaryEntry moveDiaryEntry(SimpleDiaryEntry diaryEntry, ATime appointmentTime) throws DiaryMoveException {
        return moveDiaryEntry(diaryEntry, diaryEntry.getClinicId(), getSQLDate(diaryEntry.getAppntDate()), appointmentTime);
    }

    /**
     * Changes the clinic and start time and keeps the date.
     */
    public SimpleDiaryEntry moveDiaryEntry(SimpleDiaryEntry diaryEntry, SimpleClinic newClinic, ATime appointmentTime) throws DiaryMoveException {
        return moveDiaryEntry(diaryEntry, newClinic.getClinicId(), getSQLDate(diaryEntry.getAppntDate()), appointmentTime);
    }

    /**
     * Keeps the clinic. A null newDate becomes a null SQL date, which leaves the entry's date as
     * it is.
     */
    public SimpleDiaryEntry moveDiaryEntry(SimpleDiaryEntry diaryEntry, SDate newDate, ATime appointmentTime) throws DiaryMoveException {
        return moveDiaryEntry(diaryEntry, diaryEntry.getClinicId(), getSQLDate(newDate), appointmentTime);
    }

    public SimpleDiaryEntry moveDiaryEntry(SimpleDiaryEntry diaryEntry, SimpleClinic newClinic, SDate newDate, ATime appointmentTime) throws DiaryMoveException {
        return moveDiaryEntry(diaryEntry, newClinic.getClinicId(), getSQLDate(newDate), appointmentTime);
    }

    /**
     * The proposed slot is built on a copy, so the overlap test can check it without changing the
     * caller's entry. If the copy overlaps another booking or the store refuses the move, an
     * exception is thrown before any field of the caller's entry is set. On success the original
     * takes the new clinic, date and time, and the copy is returned, so both objects end up with
     * the same placement.
     */
    private SimpleDiaryEntry moveDiaryEntry(SimpleDiaryEntry diaryEntry, int clinicId, java.sql.Date date, ATime startTime) throws DiaryMoveException {
        SimpleDiaryEntry diaryEntryCopy = new SimpleDiaryEntry(diaryEntry);
        diaryEntryCopy.setAppntTime(startTime);
        diaryEntryCopy.setClinicId(clinicId);
        // A null date leaves the date that was copied from the original.
        if (date != null) {
            diaryEntryCopy.setAppntDate(date);
        }
        // The original's ApptData performs the move; the copy's ApptData is used only for the
        // overlap check.
        ApptData apptData = new ApptData(diaryEntry);
        ApptData clonedData = new ApptData(diaryEntryCopy);
        if (clonedData.isOverlapping()) {
            throw new DiaryMoveException(strings[2]);
        }

        if (apptData.move(clinicId, startTime, date)) {
            diaryEntry.setAppntDate(diaryEntryCopy.getAppntDate());
            diaryEntry.setAppntTime(diaryEntryCopy.getAppntTime());
            diaryEntry.setClinicId(diaryEntryCopy.getClinicId());
        } else {
            throw new DiaryMoveException(strings[1]);
        }
        return diaryEntryCopy;
    }

    /**
     * Fills the caller's collection instead of returning one. Every exception thrown inside the
     * try, including a null-clinic failure when its id is read, is wrapped in
     * DiarySearchException.
     */
    public void getDiaryEntries(long patientId, String patientHospitalNum, SDate date, SimpleClinic SimpleClinic, Boolean exactMatch, Boolean daysAheadCount, Collection<SimpleDiaryEntry> entries) throws DiarySearchException {
        try {
            diarySource.getAppointmentList(patientId, patientHospitalNum, date, SimpleClinic.getClinicId(), exactMatch, daysAheadCount, entries);
        } catch (Exception ex) {
            throw new DiarySearchException(ex);
        }
    }

    /**
     * Messages indexed 0 to 9 by the methods above; index 6 is also used as the date format
     * pattern. The static initializer fills it once, when the class loads.
     */
    private static final String[] strings = new String[10];

    static {
        // each message is XOR-decoded against a repeating five-value key
        String[] encodedStrings = { "", "", "", "", "", "", "", "", "", "" };
        // Each character is XORed with a key chosen by its position modulo 5, so the key repeats
        // every five characters and each result is as long as its input.
        for (int index = 0; index < encodedStrings.length; index++) {
            char[] toCharArray = encodedStrings[index].toCharArray();
            int position = 0;
            while (position < toCharArray.length) {
                int key = (position % 5 != 0 ? position % 5 != 1 ? position % 5 != 2 ? position % 5 != 3 ? 93 : 30 : 71 : 42 : 103);
                toCharArray[position] = (char) (toCharArray[position] ^ key);
                position++;
            }
            // Interned, so equal results share a single String instance.
            strings[index] = new String(toCharArray).intern();
        }
        // Runs once when the class is initialized; it sets up the shared SQLSource before any
        // caller can reach an instance.
        instance = null;
        diarySource = new SQLSource();
    }
}
