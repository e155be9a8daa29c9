/*
 * Paints one day for printing, with a height equal to the length of the diary hours and a fixed
 * width of 250 points. Each slot, and then each appointment, draws itself against the day's start
 * minute.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.ApptData;
import com.miroria.api.diary.GlobalStaticFields;
import com.miroria.api.print.framework.PFPainter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.util.ArrayList;

/** Draws one clinic's day on a diary printout: the slot grid, then the appointments over it. */
class AppointmentPrintPainter extends PFPainter {
    /** Width of the painted day in points. */
    private static final int WIDTH = 250;
    final DiaryPrinter printer;
    /**
     * A raw list whose elements are each cast to ApptData in paint.
     */
    final ArrayList appointments;
    final ArrayList<IntervalBlock> slots;

    AppointmentPrintPainter(DiaryPrinter printer, ArrayList appointments, ArrayList<IntervalBlock> slots) {
        this.printer = printer;
        this.appointments = appointments;
        this.slots = slots;
    }

    /**
     * Start of the diary hours in minutes, passed to each block as the day's origin.
     */
    private static int dayStart() {
        return GlobalStaticFields.Definition.diaryHours.getStart().getMinutes();
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(WIDTH, GlobalStaticFields.Definition.diaryHours.length());
    }

    @Override
    public void paint(Graphics2D g2d) {
        int start = dayStart();
        // Slots are drawn first so the appointments appear on top of them.
        for (IntervalBlock slot : slots) {
            slot.draw(g2d, start, WIDTH);
        }
        for (Object appointment : appointments) {
            ((ApptData) appointment).draw(g2d, start, WIDTH);
        }
    }
}
