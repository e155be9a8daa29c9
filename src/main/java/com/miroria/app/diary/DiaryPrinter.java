/*
 * Prints a diary for one or two clinics over a date range chosen in a DiaryFilterDialog. print
 * shows the dialog and stores the chosen clinics and dates. createReport then builds a new Report
 * with margins, the base font, a footer on every page and one page per day. Each day page holds a
 * title with the date, the day notes (side by side when a second clinic is chosen, otherwise up to
 * five lines), and AppointmentPrintPainter objects fed with that day's appointments and the time
 * blocks that addTimeSlots derives from the clinic's opening intervals. The shared calendar field
 * holds the current day for buildDayPages and addTimeSlots. Depending on the dialog result, the
 * report prints directly or after a preview.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.ApptData;
import com.miroria.api.diary.Clinic;
import com.miroria.api.diary.DayNote;
import com.miroria.api.diary.GlobalStaticFields;
import com.miroria.api.diary.models.Interval;
import com.miroria.api.print.framework.FontItem;
import com.miroria.api.print.framework.PFAlignment;
import com.miroria.api.print.framework.PFFooter;
import com.miroria.api.print.framework.PFInchUnit;
import com.miroria.api.print.framework.PFPageFormat;
import com.miroria.api.print.framework.PFPrintObject;
import com.miroria.api.print.framework.PFString;
import com.miroria.api.print.framework.PFTable;
import com.miroria.api.print.framework.PFTableCell;
import com.miroria.api.print.framework.PFUnit;
import com.miroria.api.print.framework.Report;
import com.miroria.api.utils.ATime;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;
import com.miroria.app.print.Printer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.swing.JDialog;

class DiaryPrinter
        extends Printer {
    Date startDate;
    /**
     * Held one day past the last chosen date. The page loop stops once the calendar is no longer
     * before this value.
     */
    Date endDate;
    Clinic clinic;
    Clinic secondClinic;
    /**
     * Shared day cursor: print uses it to shift the end date, buildDayPages moves it one day per
     * page, and addTimeSlots reads its weekday. It must therefore point at the page's day whenever
     * addTimeSlots runs.
     */
    Calendar calendar = Calendar.getInstance();
    DiaryFrame diaryFrame;
    protected PFPageFormat pageFormat = new PFPageFormat();

    public DiaryPrinter(DiaryFrame diaryFrame) {
        this.diaryFrame = diaryFrame;
    }

    @Override
    public void initDialog(JDialog dialog) {
    }

    public void print() {
        int state = DiaryFrame.state;
        DiaryFilterDialog diaryFilterDialog = new DiaryFilterDialog();
        diaryFilterDialog.setVisible(true);
        int result = diaryFilterDialog.getResult();
        if (state == 0) {
            // A negative dialog result ends printing before any report is built.
            if (result < 0) {
                return;
            }
            this.clinic = diaryFilterDialog.getFromClinic();
            this.secondClinic = diaryFilterDialog.getToClinic();
            this.startDate = diaryFilterDialog.getFromDate();
            this.endDate = diaryFilterDialog.getToDate();
            // the end date is inclusive, so the pages run up to the following day
            if (this.endDate != null) {
                this.calendar.setTime(this.endDate);
                // Field 5 is Calendar.DATE. A chosen end of the 10th becomes the 11th, so the 10th
                // still gets a page.
                this.calendar.add(5, 1);
                this.endDate = this.calendar.getTime();
            }
        }
        Report report = this.createReport();
        if (state == 0) {
            // Result 0 prints at once. Result 1 first shows page and print dialogs and a preview,
            // and stops if printPreview returns false. Any other value ends without printing.
            switch (result) {
                case 0:
                    break;
                case 1:
                    report.getDocument().showPageDialog(true);
                    report.getDocument().showPrintDialog(true);
                    if (!report.getDocument().printPreview()) {
                        return;
                    }
                    break;
                default:
                    return;
            }
            if (report == null) {
                return;
            }
            // The page dialog is turned off for the final print, but the print dialog stays on, so
            // the user still confirms the printer.
            report.getDocument().showPageDialog(false);
            report.getDocument().showPrintDialog(true);
        }
        try {
            report.getDocument().print();
            return;
        }
        catch (Exception exception) {
            ErrorReport.process(exception);
        }
    }

    private void buildDayPages() {
        int state = DiaryFrame.state;
        this.report.setJustification(PFAlignment.LEFT_JUSTIFIED);
        this.calendar.setTime(this.startDate);
        // strings[4] is the date pattern for each page title, formatted in the current application
        // locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(strings[4], Lang.getCurrentLocale());
        this.report.getDocument().setDocumentName(DiaryFrame.getResource().getString(strings[3]));
        while (true) {
            this.report.setJustification(PFAlignment.LEFT_JUSTIFIED);
            // The title font is three larger than the base font's size. The base font is restored
            // once the title is written.
            this.report.setFont(new FontItem(strings[5], 1, this.baseFont.getSize() + 3));
            DayNote dayNote = null;
            DayNote dayNote2 = null;
            // With one clinic, the clinic name is appended to the title, and the date that follows
            // is right-justified. With two clinics, the names go into the table below instead.
            if (null == this.secondClinic) {
                this.report.addText(DiaryFrame.getResource().getString(strings[3]) + strings[2] + this.clinic.getName());
                if (state == 0) {
                    this.report.setJustification(PFAlignment.RIGHT_JUSTIFIED);
                }
            } else {
                this.report.addText(DiaryFrame.getResource().getString(strings[3]));
                this.report.setJustification(PFAlignment.RIGHT_JUSTIFIED);
            }
            String string = simpleDateFormat.format(this.calendar.getTime());
            this.report.addText(string);
            this.report.setJustification(PFAlignment.LEFT_JUSTIFIED);
            this.report.setFont(this.baseFont);
            this.report.addNewLine();
            int lineIndex = 0;
            // Each day's note is loaded separately by turning the calendar's current time into a
            // java.sql.Date.
            dayNote = DayNote.load(this.clinic.getId(), new java.sql.Date(this.calendar.getTime().getTime()));
            if (null != this.secondClinic || state != 0) {
                // two clinics: names and day notes side by side in two equal columns
                dayNote2 = DayNote.load(this.secondClinic.getId(), new java.sql.Date(this.calendar.getTime().getTime()));
                PFTable table = this.report.addTable();
                PFUnit pageWidth = this.report.getPageWidth();
                PFUnit columnWidth = new PFInchUnit();
                // Each column gets half the page width in points, so a 540 pt wide page gives two
                // 270 pt columns.
                columnWidth.setPoints(pageWidth.getPoints() / 2.0);
                table.adjustColumns();
                table.addColumn(columnWidth, PFAlignment.LEFT_JUSTIFIED);
                table.addColumn(columnWidth, PFAlignment.LEFT_JUSTIFIED);
                PFTableCell firstCell = new PFTableCell(this.clinic.getName());
                PFTableCell secondCell = new PFTableCell(this.secondClinic.getName());
                firstCell.setFont(new FontItem(strings[5], 1, this.baseFont.getSize()));
                secondCell.setFont(new FontItem(strings[5], 1, this.baseFont.getSize()));
                ArrayList headerCells = new ArrayList();
                headerCells.add(firstCell);
                headerCells.add(secondCell);
                table.addRow(headerCells.iterator());
                // Only notes that exist are added, so if the first clinic has no note, the second
                // clinic's text fills the first cell.
                ArrayList noteTexts = new ArrayList();
                if (null != dayNote) {
                    noteTexts.add(dayNote.getNoteText());
                }
                if (null != dayNote2) {
                    noteTexts.add(dayNote2.getNoteText());
                }
                table.addRow(noteTexts.iterator());
            } else {
                // one clinic: at most five note lines, padded to a fixed block
                if (null != dayNote) {
                    String[] lines = dayNote.getLines();
                    while (lineIndex < Math.min(lines.length, 5)) {
                        this.report.addText(lines[lineIndex++]);
                        this.report.addNewLine(1);
                    }
                    this.report.addNewLine(5 - lineIndex);
                }
            }
            ArrayList appointments = new ArrayList();
            ArrayList<IntervalBlock> slots = new ArrayList<IntervalBlock>();
            // addTimeSlots reads the weekday from the calendar, so it must run before the calendar
            // moves on to the next day.
            this.addTimeSlots(this.clinic, slots);
            ApptData.read(new java.sql.Date(this.calendar.getTime().getTime()), this.clinic.getId(), appointments);
            this.report.addPainter(new AppointmentPrintPainter(this, appointments, slots));
            // With a second clinic, that clinic gets its own appointments, time blocks and painter
            // on the same page.
            if (state == 0 && null != this.secondClinic) {
                ArrayList secondAppointments = new ArrayList();
                ArrayList<IntervalBlock> secondSlots = new ArrayList<IntervalBlock>();
                this.addTimeSlots(this.secondClinic, secondSlots);
                ApptData.read(new java.sql.Date(this.calendar.getTime().getTime()), this.secondClinic.getId(), secondAppointments);
                this.report.addPainter(new AppointmentPrintPainter(this, secondAppointments, secondSlots));
            }
            // Without an end date, only the start day is printed.
            if (state != 0 || null == this.endDate) break;
            this.calendar.add(5, 1);
            // From the 10th to the 12th, the end date is the 13th, so pages are made for the 10th,
            // 11th and 12th. The calendar then reaches the 13th, which is not before the end, and
            // the loop stops.
            if (!this.calendar.getTime().before(this.endDate)) break;
            this.report.addNewPage();
        }
    }

    private void addTimeSlots(Clinic clinic, ArrayList<IntervalBlock> slots) {
        // Field 7 is Calendar.DAY_OF_WEEK, so opening times come from the weekday of the day being
        // printed.
        int dayOfWeek = this.calendar.get(7);
        // The caller's list is emptied first, so it holds only this day's blocks.
        slots.clear();
        ATime dayStart = GlobalStaticFields.Definition.diaryHours.getStart();
        ATime time = new ATime(dayStart.getMinutes());
        Iterator times = clinic.getTimes(dayOfWeek);
        while (times.hasNext()) {
            Interval interval = (Interval) times.next();
            // fill the gap before this interval with 30-minute filler blocks
            while (time.compare(interval.getStart()) < 0) {
                // Filler blocks are marked false and blocks inside an opening interval are marked
                // true. Blocks come out in the order the iterator gives the intervals.
                slots.add(new IntervalBlock(time.getMinutes(), 30, false));
                time.setMinutes(time.getMinutes() + 30);
            }
            // Snaps time back to the interval start when a filler step passed it. With fillers
            // from 08:00 and an interval at 08:45, the filler at 08:30 leaves time at 09:00, and
            // this resets it to 08:45.
            time.setMinutes(interval.getStart().getMinutes());
            while (time.compare(interval.getEnd()) < 0) {
                // Inside an interval, blocks step by the interval's own increment. For 09:00 to
                // 12:00 in steps of 15, that gives twelve blocks from 09:00 to 11:45.
                slots.add(new IntervalBlock(time.getMinutes(), interval.getInc(), true));
                time.setMinutes(time.getMinutes() + interval.getInc());
            }
        }
        // fill the rest of the day with 30-minute filler blocks
        while (time.compare(GlobalStaticFields.Definition.diaryHours.getEnd()) < 0) {
            // The last filler can run past the end of the diary hours, because each filler keeps
            // its full 30 minutes. With an end of 18:15, the filler that starts at 18:00 still
            // lasts 30 minutes.
            slots.add(new IntervalBlock(time.getMinutes(), 30, false));
            time.setMinutes(time.getMinutes() + 30);
        }
    }

    private void buildFooter() {
        this.report.setFont(this.baseFont);
        // One footer, 0.2 inch high, serves every page type. It holds a left-aligned resource text
        // and a right-aligned constant, both filling the width and centred vertically.
        PFFooter footer = this.report.addFooter(Report.PageType.ALL);
        this.report.setJustification(PFAlignment.LEFT_JUSTIFIED);
        PFString leftText = new PFString(Printer.getResource().getString(strings[1]), this.report.getAttributes());
        leftText.setHorizontalFill(true);
        leftText.setVerticalFill(true);
        leftText.setHorizontalAlignment(PFAlignment.LEFT_JUSTIFIED);
        leftText.setVerticalSticky(PFPrintObject.Sticky.CENTER);
        footer.setHeight(new PFInchUnit(0.2));
        footer.setHorizontalFill(true);
        footer.add(leftText);
        PFString rightText = new PFString(strings[0], this.report.getAttributes());
        rightText.setHorizontalFill(true);
        rightText.setVerticalFill(true);
        rightText.setHorizontalAlignment(PFAlignment.RIGHT_JUSTIFIED);
        rightText.setVerticalSticky(PFPrintObject.Sticky.CENTER);
        footer.setHorizontalFill(true);
        footer.add(rightText);
    }

    @Override
    public Report createReport() {
        // Every build step works on this.report, so a new Report must exist before the other steps
        // run. Each call replaces any earlier report.
        this.report = new Report();
        this.setReportMargins();
        this.report.setFont(this.baseFont);
        this.buildFooter();
        this.buildDayPages();
        return this.report;
    }

    /**
     * Used by index: 0 is the right footer text, 1 the footer's resource key, 2 the text between
     * the title and the clinic name, 3 the resource key for the title and document name, 4 the
     * date pattern, and 5 the title font family.
     */
    private static final String[] strings;

    static {
        // string constants are stored XOR-encoded with a key of five values
        String[] encoded = {"", "", "", "", "", ""};
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                // The key repeats every five characters, chosen by position % 5.
                switch (position % 5) {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 41;
                        break;
                    case 2:
                        key = 90;
                        break;
                    case 3:
                        key = 14;
                        break;
                    default:
                        key = 54;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            strings[index] = new String(chars).intern();
        }
    }
}
