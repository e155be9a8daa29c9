/*
 * One clinic, open on Mondays from 9:00 to 10:00 in 20-minute slots and holding two 20-minute
 * bookings at 9:00 and 9:40, is stored once in an in-memory H2 database and shared by all tests.
 * ClinicPage lays out the day, getFirstFreeInterval searches for a gap and
 * MiroriaDayChooserDataLayer sums the booked minutes per day. The last test saves a colour through
 * the setup pane and reads it back.
 */
package com.miroria.app.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miroria.api.diary.ApptData;
import com.miroria.api.diary.Clinic;
import com.miroria.api.diary.models.Interval;
import com.miroria.api.diary.source.SQLSource;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ATime;
import com.miroria.app.diary.daychooser.MiroriaDayChooserDataLayer;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.colorchooser.DefaultColorSelectionModel;

import org.junit.BeforeClass;
import org.junit.Test;

/** A clinic's day: its slot grid, its first free interval and the day chooser's occupied minutes. */
public class ClinicDayTest {
    /**
     * A fixed day that falls on a Monday, so the Monday opening times apply; GregorianCalendar
     * months count from zero, hence Calendar.MARCH.
     */
    private static final Calendar MONDAY = new GregorianCalendar(2024, Calendar.MARCH, 4);
    /**
     * Set once in setUp and read by every test.
     */
    private static Clinic clinic;

    @BeforeClass
    public static void setUp() throws Exception {
        AProperties.setBatchMode(true);
        AProperties.set("database.driver", "org.h2.Driver");
        AProperties.set("database.url", "jdbc:h2:mem:clinicday;DB_CLOSE_DELAY=-1");
        // DB_CLOSE_DELAY=-1 keeps the in-memory database, with the clinic and bookings written
        // here, alive between the tests.
        AGlobal.setupConnection(0);
        clinic = new Clinic(1, "Scan");
        ArrayList<Interval> times = new ArrayList<>();
        // Opening from minute 540 to minute 600 in 20-minute slots gives 9:00, 9:20 and 9:40.
        times.add(new Interval(9 * 60, 10 * 60, 20));
        clinic.setTimes(Calendar.MONDAY, times);
        assertTrue(new SQLSource().storeClinicDetails(clinic, 0, 0));
        java.sql.Date date = new java.sql.Date(MONDAY.getTimeInMillis());
        // Bookings at 9:00 and 9:40, each 20 minutes, leave 9:20 to 9:40 as the only free slot.
        assertTrue(new ApptData(0, 1, date, new ATime(9 * 60), 20, null).write());
        assertTrue(new ApptData(0, 1, date, new ATime(9 * 60 + 40), 20, null).write());
    }

    @Test
    public void slotGridHasFillersAroundTheOpeningTimes() {
        MiroriaDayChooserDataLayer layer = new MiroriaDayChooserDataLayer(MONDAY, 1, 0, "", null);
        ClinicPage page = new ClinicPage(null, clinic, layer);
        page.setDate(MONDAY);
        // setDate loads both bookings of the day.
        assertEquals(2, page.appointments.size());
        // 7:00 to 9:00 in half hours, the three 20-minute slots, then half hours to 21:00
        assertEquals(4 + 3 + 22, page.slots.size());
        IntervalBlock first = page.slots.get(0);
        assertEquals(7 * 60, first.startTime.getMinutes());
        // Fillers are 30 high; the opening slots begin at index 4, after the four filler half
        // hours, and are 20 high and shaded, and index 7 is the first filler after closing, at
        // 10:00.
        assertEquals(30, first.height);
        IntervalBlock opening = page.slots.get(4);
        assertEquals(9 * 60, opening.startTime.getMinutes());
        assertEquals(20, opening.height);
        assertTrue(opening.shaded);
        assertEquals(10 * 60, page.slots.get(7).startTime.getMinutes());
    }

    @Test
    public void firstFreeIntervalLiesBetweenTheAppointments() {
        // Needing 20 minutes from time 0, the first gap is 9:20 to 9:40; a 30-minute need fits
        // nowhere in the opening hour, so the search gives null.
        Interval free = clinic.getFirstFreeInterval(MONDAY, 20, new ATime(0), true, -1);
        assertEquals(9 * 60 + 20, free.getStart().getMinutes());
        assertEquals(9 * 60 + 40, free.getEnd().getMinutes());
        assertEquals(null, clinic.getFirstFreeInterval(MONDAY, 30, new ATime(0), true, -1));
    }

    @Test
    public void dayChooserAddsTheAppointmentsOfTheDay() {
        MiroriaDayChooserDataLayer week = new MiroriaDayChooserDataLayer(MONDAY, 1, 1, "", null);
        // Criterion 0 set to clinic 1 counts that clinic's bookings: day 0 holds two 20-minute
        // appointments, 40 minutes, and day 1 holds none.
        week.setCriterion(0, new Integer[] { 1 });
        assertEquals(40, week.getDaysOccupiedMinutes(0));
        assertEquals(0, week.getDaysOccupiedMinutes(1));
    }

    @Test
    public void boxColourChosenInTheSetupComesBack() {
        Color chosen = new Color(12, 200, 99);
        AppConfSetupPane pane = new AppConfSetupPane();
        // The pane's first component is a swatch; saving stores its colour in the properties,
        // where a new ColorSwatchPanel reads it as its box fill colour.
        ColorPickerSwatch.setPickedColor((ColorPickerSwatch) pane.getComponent(0), chosen);
        try {
            pane.saveSettings();
            assertEquals(chosen, new ColorSwatchPanel(new DefaultColorSelectionModel()).getBoxFillColor());
        } finally {
            // Removes the saved colour so it does not reach other tests, even when the check
            // fails.
            AProperties.remove(ColorSwatchPanel.lookupStrings[1]);
        }
    }
}
