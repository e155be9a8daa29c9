/*
 * Parses loosely formatted day, month and year text into java.sql.Date values, and formats dates
 * with the default locale's short or medium pattern or with a pattern set in the properties. Each
 * public instance method first calls updateFormat. It rebuilds the format, the month-name tables
 * and the calendar only when no format exists yet or the default locale has changed. parse splits
 * the input into tokens and assigns numbers to day, month or year by their size and by whether the
 * pattern starts with the day. It matches words against month names, then checks the year range
 * before it builds the date. locale and calendar are static, so every instance reads and replaces
 * the same objects.
 */
package com.miroria.api.utils;

import com.miroria.api.setup.AProperties;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class DateParser {
    private static Locale locale;
    SimpleDateFormat dateFormat;
    boolean dayFirst = true;
    static Calendar calendar;
    String[] months;
    String[] shortMonths;
    private static final String[] strings = {
            decrypt(""),
            decrypt(""),
            decrypt(""),
            decrypt(""),
            decrypt(""),
            decrypt(""),
            decrypt(""),
            decrypt(""),
            decrypt(""),
            decrypt("")
    };

    protected void updateFormat() {
        // nothing to do while the format exists and the default locale is unchanged
        if (dateFormat != null && Locale.getDefault().equals(locale)) {
            return;
        }
        locale = Locale.getDefault();
        initFormat();
        String upCase = this.dateFormat.toPattern();
        // A pattern that starts with 'd', such as "dd.MM.yy", makes parse read the first small
        // number as the day; "M/d/yy" makes it read the month first.
        this.dayFirst = upCase.charAt(0) == 'd';
        upCase = dateFormat.toPattern();
        // If the pattern lacks the first marker but has the second, the two characters at the
        // second marker's position are replaced by the first marker, and the pattern is applied
        // again.
        int monthPos = upCase.indexOf(strings[3]);
        if (monthPos < 0) {
            monthPos = upCase.indexOf(strings[2]);
            if (monthPos >= 0) {
                upCase = upCase.substring(0, monthPos) + strings[3] + upCase.substring(monthPos + 2);
                this.dateFormat.applyPattern(upCase);
            }
        }
        DateFormatSymbols symbols = this.dateFormat.getDateFormatSymbols();
        this.months = symbols.getMonths();
        this.shortMonths = symbols.getShortMonths();
        // Removes the first dot from any short month name that does not start with one, so that
        // input such as "janv" still matches a short name like "janv.".
        for (int i = 0; i < shortMonths.length; i++) {
            int pos = shortMonths[i].indexOf('.');
            if (pos > 0) {
                shortMonths[i] = shortMonths[i].substring(0, pos) + shortMonths[i].substring(pos + 1);
            }
        }
        // The calendar is not lenient, so a field combination such as day 31 in a 30-day month
        // makes getTime throw IllegalArgumentException, which parse catches.
        calendar = new GregorianCalendar();
        calendar.setLenient(false);
    }

    private void initFormat() {
        // The boolean property selects DateFormat.MEDIUM (2) when true and SHORT (3) otherwise.
        if (AProperties.getBool(strings[6], false)) {
            this.dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(2, locale);
        } else {
            this.dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(3, locale);
        }
        String overFormat = strings[4];
        // When the override switch is on, a blank or null pattern is reported and the locale
        // format stays. A pattern that SimpleDateFormat rejects is reported too, and the format
        // chosen above is kept.
        if (AProperties.getBool(overFormat, false)) {
            overFormat = AProperties.get(strings[5], "");
            if (overFormat != null) {
                if (!"".equalsIgnoreCase(overFormat)) {
                    try {
                        this.dateFormat = new SimpleDateFormat(overFormat, locale);
                    } catch (IllegalArgumentException e) {
                        ErrorReport.write(strings[8] + overFormat + strings[9]);
                    }
                } else {
                    ErrorReport.write(strings[7]);
                }
            } else {
                overFormat = strings[7];
                ErrorReport.write(overFormat);
            }
        }
    }

    public String getFormat() {
        updateFormat();
        return dateFormat.toPattern();
    }

    public String getLocalizedFormat() {
        updateFormat();
        return dateFormat.toLocalizedPattern();
    }

    public String getCurrentDate() {
        updateFormat();
        return dateFormat.format(new Date());
    }

    /**
     * Returns the shared instance itself, so changes a caller makes to it also change later
     * formatting and parsing here.
     */
    public DateFormat getDateFormat() {
        updateFormat();
        return dateFormat;
    }

    public Date parse(String dateString) {
        updateFormat();
        int p = 0;
        // Counts the leading run of digits in the input. A null input throws NullPointerException
        // here.
        while (p < dateString.length()) {
            if (Character.isDigit(dateString.charAt(p))) {
                p++;
            } else {
                break;
            }
        }
        if (p >= 6) {
            dateString = dateString.substring(0, 2) + "" + dateString.substring(2, 4) + "" + dateString.substring(4);
        }
        // After tokenizing, the loop stops reading once day, month and year are all set; any
        // tokens left over are ignored.
        StringTokenizer toker = new StringTokenizer(dateString, strings[0]);
        int numericsFound = 0;
        boolean testFirst = dayFirst;
        int day = -1;
        int month = -1;
        int year = -1;

        while (toker.hasMoreTokens()) {
            if (day <= 0 || month < 0 || year < 0) {
                String str = toker.nextToken();

                try {
                    int value = Integer.parseInt(str);
                    // A value above 31, or any number that comes after day and month are set, is
                    // taken as the year. A second year makes the input invalid. For example, with
                    // dayFirst true, "5 3 24" gives day 5, month index 2 and year 24.
                    if (value > 31 || (day > 0 && month >= 0)) {
                        if (year >= 0) {
                            return null;
                        }

                        year = value;
                        // a leading year means the rest is month before day
                        if (numericsFound == 0) {
                            testFirst = false;
                        }
                    } else if (value >= 1) {
                        if (testFirst) {
                            if (day < 0) {
                                day = value;
                            } else if (value < 13) {
                                month = value - 1;
                            }
                        } else if (month < 0 && value < 13) {
                            month = value - 1;
                        } else {
                            if (day > 0) {
                                month = day;
                            }
                            day = value;
                        }
                    }
                    ++numericsFound;
                    continue;
                }
                catch (Exception e) {
                    // A word is compared, ignoring case, with the twelve full and short month
                    // names. A word that matches none leaves month unchanged.
                    int i = 0;
                    while (true) {
                        if (i < 12) {
                            if (!str.equalsIgnoreCase(months[i]) && !str.equalsIgnoreCase(shortMonths[i])) {
                                ++i;
                                continue;
                            }
                            month = i;
                        }
                        break;
                    }
                    ++numericsFound;
                }
            }
            else {
                break;
            }
        }
        if (day <= 0) {
            return null;
        }
        if (month < 0) {
            return null;
        }
        // With no year given, the current year is used. If that date falls after now, the year is
        // moved back by one, so a day not yet reached this year means the same day last year.
        if (year == -1) {
            Calendar current = Calendar.getInstance();
            year = current.get(1);
            calendar.set(year, month, day, 0, 0, 0);
            if (calendar.after(current)) {
                calendar.add(1,-1);
            }

        } else if (year < 100) {
            year = convertPartialYear(year);
            calendar.set(year, month, day, 0, 0, 0);
        } else if (year < 1800) {
            return null;
        } else if (year > 2100) {
            return null;
        } else {
            calendar.set(year, month, day, 0, 0, 0);
        }

        // A midnight that does not exist in the default time zone is also rejected by the strict
        // calendar, so the date is tried again at noon. If that fails as well, the input is
        // reported and null is returned.
        try {
            return new java.sql.Date(calendar.getTime().getTime());
        } catch (IllegalArgumentException iae) {
            calendar.set(year, month, day, 12, 0, 0);
            try {
                return new java.sql.Date(calendar.getTime().getTime());
            } catch (IllegalArgumentException retryError) {
                ErrorReport.write(day + "" + (month + 1) + "" + year + strings[1]);
                return null;
            }
        }
    }

    public String reformat(String str, boolean standardized) {
        updateFormat();
        java.sql.Date dt = (java.sql.Date) parse(str);
        if (dt == null) {
            return "";
        } else {
            // With standardized set, java.sql.Date.toString gives the yyyy-mm-dd form; otherwise
            // the locale format is used.
            return standardized ? dt.toString() : dateFormat.format(dt);
        }
    }

    public String format(Date dt, boolean standardized) {
        updateFormat();
        if (dt == null) {
            return "";
        } else {
            return standardized ? (new java.sql.Date(dt.getTime())).toString() : dateFormat.format(dt);
        }
    }

    /**
     * Compares only year, month and day in the default time zone and ignores the time of day. A
     * null first argument always gives -1, even when both arguments are null.
     */
    public static int compareDates(Date dt1, Date dt2) {
        if (dt1 == null) {
            return -1;
        } else if (dt2 == null) {
            return 1;
        } else {
            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(dt1);
            cal2.setTime(dt2);
            if (cal1.get(1) < cal2.get(1)) {
                return -1;
            } else if (cal1.get(1) > cal2.get(1)) {
                return 1;
            } else if (cal1.get(2) < cal2.get(2)) {
                return -1;
            } else if (cal1.get(2) > cal2.get(2)) {
                return 1;
            } else {
                return cal1.get(5) < cal2.get(5) ? -1 : (cal1.get(5) > cal2.get(5) ? 1 : 0);
            }
        }
    }

    public static int convertPartialYear(int y) {
        int thisYear = Calendar.getInstance().get(1);
        return convertPartialYear(y, thisYear - 80);
    }

    /**
     * Expands a two-digit year into the hundred years that start at takeBehindYear. With 1945, the
     * value 50 becomes 1950, while 30 becomes 1930 and, being below 1945, then 2030. Values above
     * 100 are returned unchanged.
     */
    public static int convertPartialYear(int y, int takeBehindYear) {
        if (y > 100) {
            return y;
        } else {
            y += takeBehindYear / 100 * 100;
            if (y < takeBehindYear) {
                y += 100;
            }

            return y;
        }
    }

    private static String decrypt(String src) {
        // XORs each character with a key that repeats every five positions, then interns the
        // result.
        char[] ca = src.toCharArray();
        for (int i = 0, n = ca.length; i < n; i++) {
            ca[i] ^= (i % 5 == 0) ? 0x7f : (i % 5 == 1) ? 0x7e : (i % 5 == 2) ? 0x59 : (i % 5 == 3) ? 0x51 : 0x5b;
        }
        return new String(ca).intern();
    }
}
