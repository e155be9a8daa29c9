/*
 * Replaces the static DiarySource shared by ApptData and Clinic with an in-memory proxy that holds
 * two booked appointments. They are 30 minutes each, at 9:00 and 10:00, on the day the tests use.
 * The clinic is open 9:00 to 12:00 on Mondays, so its free gaps are 9:30 to 10:00 and 10:30 to
 * 12:00. Times are minutes since midnight. Every test relies on setUp having installed the proxy
 * and on restoreSources putting the previous sources back afterwards.
 */
package com.miroria.api.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.miroria.api.diary.models.Interval;
import com.miroria.api.diary.source.DiarySource;
import com.miroria.api.utils.ATime;

public class ClinicFreeTimeTest {

    /**
     * Filled in setUp and handed out by the proxy on every populateAppointmentList call.
     */
    private final List<ApptData> booked = new ArrayList<ApptData>();

    private final Calendar monday = Calendar.getInstance();

    private DiarySource apptSource, clinicSource;

    /** A diary source holding the booked appointments in memory. */
    @Before
    public void setUp() {
        apptSource = ApptData.source;
        clinicSource = Clinic.source;
        // The proxy answers populateAppointmentList by adding the booked list to its third
        // argument, the list being filled.
        DiarySource source = (DiarySource) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { DiarySource.class }, (proxy, method, args) -> {
                    if (method.getName().equals("populateAppointmentList")) {
                        @SuppressWarnings("unchecked")
                        ArrayList<ApptData> out = (ArrayList<ApptData>) args[2];
                        out.addAll(booked);
                        return true;
                    }
                    // Boolean methods must get a Boolean, because a proxy that returns null for a
                    // primitive return type throws NullPointerException.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        ApptData.source = source;
        Clinic.source = source;
        // Only the year, month and day are set; the time of day stays as Calendar.getInstance gave
        // it.
        monday.set(2026, Calendar.JANUARY, 5);
        Date day = monday.getTime();
        // The first number is the id that the last argument of getFirstFreeInterval excludes:
        // passing 1 frees the 9:00 slot.
        booked.add(new ApptData(1, 1, day, new ATime(9 * 60), 30, null));
        booked.add(new ApptData(2, 1, day, new ATime(10 * 60), 30, null));
    }

    /** The sources are shared: later tests get the database's back. */
    @After
    public void restoreSources() {
        // Both sources are static, so skipping this would leave the proxy in place for every later
        // test in the JVM.
        ApptData.source = apptSource;
        Clinic.source = clinicSource;
    }

    private Clinic clinic() {
        Clinic c = new Clinic(1, "Scan");
        ArrayList<Interval> open = new ArrayList<Interval>();
        open.add(new Interval(9 * 60, 12 * 60));
        // Only Monday gets opening times; any other weekday has none.
        c.setTimes(Calendar.MONDAY, open);
        return c;
    }

    @Test
    public void theFirstFreeTimeFitsBetweenTheBookedAppointments() {
        Clinic c = clinic();
        // Arguments are the day, the length of 20 minutes, the earliest start of 9:00, exact fit
        // and no excluded appointment. 9:00 is booked, so the first fit is 9:30 to 9:50.
        Interval fit = c.getFirstFreeInterval(monday, 20, new ATime(9 * 60), true, -1);
        assertEquals(9 * 60 + 30, fit.getStart().getMinutes());
        assertEquals(9 * 60 + 50, fit.getEnd().getMinutes());
        // not exact: all the free time up to the next appointment
        assertEquals(10 * 60, c.getFirstFreeInterval(monday, 20, new ATime(9 * 60), false, -1).getEnd().getMinutes());
        // too long for the gap: after the second appointment
        assertEquals(10 * 60 + 30, c.getFirstFreeInterval(monday, 40, new ATime(9 * 60), true, -1).getStart().getMinutes());
        // the appointment being moved does not count
        assertEquals(9 * 60, c.getFirstFreeInterval(monday, 30, new ATime(9 * 60), true, 1).getStart().getMinutes());
    }

    @Test
    public void freeTimeStaysWithinTheOpeningHoursUnlessAnyTimeIsAllowed() {
        Clinic c = clinic();
        // 120 minutes from 10:00 find only the 90 free minutes from 10:30 to 12:00, so there is no
        // interval.
        assertNull(c.getFirstFreeInterval(monday, 120, new ATime(10 * 60), true, -1));
        // The extra true lets the interval run past closing: 10:30 to 12:30.
        Interval late = c.getFirstFreeInterval(monday, 120, new ATime(10 * 60), true, true, -1);
        assertEquals(10 * 60 + 30, late.getStart().getMinutes());
        Calendar sunday = (Calendar) monday.clone();
        sunday.add(Calendar.DAY_OF_MONTH, -1);
        // The day before has no opening times, so even 10 minutes from midnight give null.
        assertNull(c.getFirstFreeInterval(sunday, 10, new ATime(0), true, -1));
    }

    @Test
    public void anAppointmentOverlapsTheOthersOfItsDay() {
        Date day = monday.getTime();
        // 9:20 to 9:40 overlaps the 9:00 to 9:30 booking.
        assertTrue(new ApptData(3, 1, day, new ATime(9 * 60 + 20), 20, null).isOverlapping());
        // 9:30 to 10:00 only touches the end of one booking and the start of the other, so
        // touching ends are not an overlap.
        assertFalse(new ApptData(3, 1, day, new ATime(9 * 60 + 30), 30, null).isOverlapping());
        // an appointment does not overlap itself
        assertFalse(new ApptData(booked.get(0)).isOverlapping());
    }
}
