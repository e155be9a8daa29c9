// Stand-in for the commercial DICOM toolkit com.archimed.dicom: DDate, the value of a DA (date) attribute.
package com.archimed.dicom;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A DICOM date (VR DA), read from "yyyyMMdd" (or the old "yyyy.MM.dd"); an empty string is the
 * empty date. toString gives the DICOM form "yyyyMMdd" ("" when empty).
 */
public class DDate {

    private final int year;
    private final int month;
    private final int day;
    private final boolean empty;

    public DDate(Date date) {
        if (date == null) {
            year = month = day = 0;
            empty = true;
            return;
        }
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
        empty = false;
    }

    /** @throws NumberFormatException when the text is not a date of either form */
    public DDate(String text) {
        String s = text == null ? "" : text.trim();
        if (s.isEmpty()) {
            year = month = day = 0;
            empty = true;
            return;
        }
        if (s.length() == 10 && s.charAt(4) == '.' && s.charAt(7) == '.') {
            s = s.substring(0, 4) + s.substring(5, 7) + s.substring(8, 10);
        }
        if (s.length() != 8) {
            throw new NumberFormatException("not a DICOM date: \"" + text + "\"");
        }
        year = Integer.parseInt(s.substring(0, 4));
        month = Integer.parseInt(s.substring(4, 6));
        day = Integer.parseInt(s.substring(6, 8));
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            throw new NumberFormatException("not a DICOM date: \"" + text + "\"");
        }
        empty = false;
    }

    public boolean isEmpty() {
        return empty;
    }

    /** Midnight of this date in the default time zone; null for the empty date. */
    public Date toDate() {
        if (empty) {
            return null;
        }
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    @Override
    public String toString() {
        return empty ? "" : String.format("%04d%02d%02d", year, month, day);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DDate && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
