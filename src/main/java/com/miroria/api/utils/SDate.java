package com.miroria.api.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <code>SDate</code> is a subclass of the <code>java.util.Date</code> class. It has been extended
 * to provide flexible date parsing of Strings into Java Dates.
 */
public class SDate extends Date {

    private static final long serialVersionUID = 7561209100343398183L;

    private static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[20];

        // Decodes the string table
        for (int index = 0; index < decoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                char key;

                switch (position % 5) {
                    case 0:
                        key = 'm';
                        break;
                    case 1:
                        key = 'Y';
                        break;
                    case 2:
                        key = 'B';
                        break;
                    case 3:
                        key = 'o';
                        break;
                    default:
                        key = (char) 28;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }

        strings = decoded;
    }

    /** No arguments constructor (just calls the super class constructor) */
    public SDate() {
        super();
    }

    /**
     * One argument constructor (just calls the super class constructor)
     *
     * @param milliseconds the number of milliseconds since POSIX time
     */
    public SDate(long milliseconds) {
        super(milliseconds);
    }

    /**
     * Constructor that takes an <code>String</code> type date and parses it using the default
     * <code>Locale</code> and in <code>lenient</code> mode
     *
     * @param date the date in <code>String</code> format
     */
    public SDate(String date) throws ParseException {
        this(date, Locale.getDefault(), true);
    }

    /**
     * Constructor that takes an <code>String</code> type date and parses it using the given
     * <code>Locale</code> and in <code>lenient</code> mode
     *
     * @param date   the date in <code>String</code> format
     * @param locale the <code>Locale</code> to use when parsing the date
     */
    public SDate(String date, Locale locale) throws ParseException {
        setDate(date, locale);
    }

    /**
     * Constructor that takes an <code>String</code> type date and parses it using the default
     * <code>Locale</code>
     *
     * @param date    the date in <code>String</code> format
     * @param lenient whether the parsing is lenient or not
     */
    public SDate(String date, boolean lenient) throws ParseException {
        setDate(date, lenient);
    }

    /**
     * Constructor that takes an <code>String</code> type date and parses it using the given
     * <code>Locale</code>
     *
     * @param date    the date in <code>String</code> format
     * @param locale  the <code>Locale</code> to use when parsing the date
     * @param lenient whether the parsing is lenient or not
     */
    public SDate(String date, Locale locale, boolean lenient) throws ParseException {
        setDate(date, locale, lenient);
    }

    /**
     * Constructor that takes an <code>String</code> type date and a <code>SimpleDateFormat</code>
     * string to parse it with
     *
     * @param date       the date in <code>String</code> format
     * @param dateFormat the <code>SimpleDateFormat</code> string to use when parsing the date
     */
    public SDate(String date, String dateFormat) throws ParseException {
        setDateTime(date, dateFormat);
    }

    /**
     * Constructor that takes an <code>String</code> type date and a <code>SimpleDateFormat</code>
     * string to parse it with
     *
     * @param date       the date in <code>String</code> format
     * @param dateFormat the <code>SimpleDateFormat</code> string to use when parsing the date
     * @param tz         the <code>TimeZone</code>
     */
    public SDate(String date, String dateFormat, TimeZone tz) throws ParseException {
        setDateTime(date, dateFormat, tz);
    }

    /**
     * This constructor allows clients to create a date based on the year, month, and day
     *
     * @param year        the year of the date
     * @param monthOfYear the month of the date (1 to 12)
     * @param dayOfMonth  the day of the month
     * @param timezone    the <code>TimeZone</code> of the date
     */
    public SDate(int year, int monthOfYear, int dayOfMonth, java.util.TimeZone timezone) {
        GregorianCalendar gc = new GregorianCalendar(year, monthOfYear - 1, dayOfMonth);
        gc.setTimeZone(timezone);
        setDateTime(gc.getTime());
    }

    /**
     * This constructor allows clients to create a date based on the year, month, and day
     *
     * @param year        the year of the date
     * @param monthOfYear the month of the date (1 to 12)
     * @param dayOfMonth  the day of the month
     */
    public SDate(int year, int monthOfYear, int dayOfMonth) {
        this(year, monthOfYear, dayOfMonth, TimeZone.getDefault());
    }

    /**
     * This constructor allows clients to create a date based on the year, month, date of the month,
     * hour, minute, and second
     *
     * @param year        the year of the date
     * @param monthOfYear the month of the date
     * @param dayOfMonth  the day of the month
     * @param hour        the hour
     * @param minute      the minute
     * @param second      the second
     * @param millisecond the millisecond
     */
    public SDate(int year, int monthOfYear, int dayOfMonth, int hour, int minute, int second,
                 int millisecond) {
        this(year, monthOfYear, dayOfMonth);
        setTime(hour, minute, second, millisecond);
    }

    /**
     * This constructor allows clients to create a date based on the hour, minute, and second
     *
     * @param hour        the hour
     * @param minute      the minute
     * @param second      the second
     * @param millisecond the millisecond
     */
    public SDate(int hour, int minute, int second, int millisecond) {
        GregorianCalendar gd = new GregorianCalendar();
        setDateTime(gd.getTime());
        setTime(hour, minute, second, millisecond);
    }

    /**
     * This sets the time for the date
     *
     * @param hour        the hour
     * @param minute      the minute
     * @param second      the second
     * @param millisecond the millisecond
     */
    public void setTime(int hour, int minute, int second, int millisecond) {
        this.set(Calendar.HOUR_OF_DAY, hour);
        this.set(Calendar.MINUTE, minute);
        this.set(Calendar.SECOND, second);
        this.set(Calendar.MILLISECOND, millisecond);
    }

    /**
     * Constructor that takes an <code>Date</code> type date. The date is cloned and not copied so
     * the original date passed into the constructor will not be changed and the <code>SDate</code>
     * will not point to the original date object
     *
     * @param date the date in <code>Date</code> format
     */
    public SDate(Date date) {
        setDateTime(date);
    }

    /**
     * This constructor allows clients to create an <code>SDate</code> based on the given
     * <code>Date</code> and <code>TimeZone</code> values
     *
     * @param date    the <code>Date</code>
     * @param newZone the new <code>TimeZone</code> to use
     * @param oldZone the old <code>TimeZone</code> on the date
     */
    public SDate(Date date, TimeZone newZone, TimeZone oldZone) throws ParseException {
        setDateTime(date, newZone, oldZone);
    }

    /**
     * This constructor allows clients to create an <code>SDate</code> based on the given
     * <code>Date</code> and <code>TimeZone</code> values
     *
     * @param date    the <code>Date</code>
     * @param newZone the new <code>TimeZone</code> to use
     */
    public SDate(Date date, TimeZone newZone) throws ParseException {
        setDateTime(date, newZone);
    }

    /**
     * This converts the current representation of the date to a <code>String</code> formatted
     * according to the given <code>SimpleDateFormat</code> string
     *
     * @param dateFormat the <code>SimpleDateFormat</code> string used to format the date into a
     *                   <code>String</code>
     * @param timezone   the <code>TimeZone</code>
     * @return the <code>String</code> representation of the date
     */
    public String toString(String dateFormat, TimeZone timezone) {
        return toString(this, dateFormat, timezone);
    }

    /**
     * This converts the current representation of the date to a <code>String</code> formatted
     * according to the given <code>SimpleDateFormat</code> string
     *
     * @param dateFormat the <code>SimpleDateFormat</code> string used to format the date into a
     *                   <code>String</code>
     * @return the <code>String</code> representation of the date
     */
    public String toString(String dateFormat) {
        return toString(this, dateFormat, TimeZone.getDefault());
    }

    /**
     * This converts a <code>Date</code> into a <code>String</code> formatted according to the given
     * <code>SimpleDateFormat</code> string
     *
     * @param date       the <code>Date</code> that is to be formatted into a {@link String
     *                   <code>String</code>}
     * @param dateFormat the <code>SimpleDateFormat</code> string used to format the date passed in
     *                   into a <code>String</code>
     * @param timezone   the <code>TimeZone</code>
     * @return the <code>String</code> representation of the date that was passed in
     */
    public static String toString(Date date, String dateFormat, TimeZone timezone) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setTimeZone(timezone);
        return sdf.format(date);
    }

    /**
     * This returns the current date with the time set to midnight
     *
     * @return today's date
     */
    public static SDate today() {
        return new SDate(0, 0, 0, 0);
    }

    public static SDate tomorrow() {
        SDate sd = new SDate();
        sd.add(Calendar.DAY_OF_YEAR, 1);
        sd.setTime(0, 0, 0, 0);
        return sd;
    }

    /**
     * This converts a <code>Date</code> into a <code>String</code> formatted in the given
     * <code>TimeZone</code>
     *
     * @param date     the <code>Date</code> that is to be formatted into a {@link String
     *                 <code>String</code>}
     * @param timezone the <code>TimeZone</code>
     * @return the <code>String</code> representation of the date that was passed in
     */
    public static String toString(Date date, TimeZone timezone) {
        return toString(date, timezone, strings[14]);
    }


    /**
     * This converts a <code>Date</code> into a <code>String</code> formatted according to the given
     * <code>java.text.SimpleDateFormat</code> string
     *
     * @param date       the <code>Date</code> that is to be formatted into a {@link String
     *                   <code>String</code>}
     * @param timezone   the <code>TimeZone</code>
     * @param dateFormat the date format
     * @return the <code>String</code> representation of the date that was passed in
     */
    public static String toString(Date date, TimeZone timezone, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        sdf.setTimeZone(timezone);
        return sdf.format(date);
    }

    /**
     * This converts the current representation of the date into a <code>String</code> formatted in
     * the given <code>TimeZone</code>
     *
     * @param timezone the <code>TimeZone</code>
     * @return the <code>String</code> representation of the date
     */
    public String toString(TimeZone timezone) {
        return toString(this, timezone, strings[15]);
    }

    public String toSimpleDateFormat() {
        return toString(this);
    }

    /**
     * This parses the given <code>String</code> into an <code>SDate</code>
     *
     * @param date the <code>String</code> that is to be parsed
     * @return the parsed <code>SDate</code>
     */
    public static SDate parseDate(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(strings[14]);
        String dateFormat = sdf.toPattern();
        return new SDate(date, dateFormat);
    }

    /**
     * This converts a <code>Date</code> into a <code>String</code> formatted in the default
     * <code>TimeZone</code>
     *
     * @param date the <code>Date</code> that is to be formatted into a {@link String
     *             <code>String</code>}
     * @return the <code>String</code> representation of the date that was passed in
     */
    public static String toString(Date date) {
        return toString(date, TimeZone.getDefault());
    }

    /**
     * This converts a <code>Date</code> into a <code>String</code> formatted according to the given
     * <code>java.text.SimpleDateFormat</code> string
     *
     * @param date       the <code>Date</code> that is to be formatted into a {@link String
     *                   <code>String</code>}
     * @param dateFormat the <code>java.text.SimpleDateFormat</code> string used to format the date
     *                   passed in into a <code>String</code>
     * @return the <code>String</code> representation of the date that was passed in
     */
    public static String toString(Date date, String dateFormat) {
        return toString(date, dateFormat, TimeZone.getDefault());
    }

    /**
     * This converts the current representation of the date to a <code>String</code> using the
     * given <code>Locale</code>
     *
     * @param locale the <code>Locale</code>
     * @return the <code>String</code> representation of the date
     */
    public String toString(Locale locale) {
        return toString(this, locale);
    }

    /**
     * This converts the current representation of the date to a <code>String</code>
     *
     * @return the <code>String</code> representation of the date
     */
    @Override
    public String toString() {
        String dateTime = "";
        return toString(this, strings[15]);
    }

    /**
     * This converts a <code>Date</code> into a <code>String</code> using the given
     * <code>Locale</code>
     *
     * @param date   the <code>Date</code> that is to be formatted into a {@link String
     *               <code>String</code>}
     * @param locale the <code>Locale</code>
     * @return the <code>String</code> representation of the date that was passed in
     */
    public static String toString(Date date, Locale locale) {
        SimpleDateFormat sdf = new SimpleDateFormat(strings[15], locale);
        return sdf.format(date);
    }

    /**
     * This sets the date for the given date
     *
     * @param date    the date
     * @param newZone the new <code>TimeZone</code> to use
     * @param oldZone the old <code>TimeZone</code> on the date
     */
    public void setDateTime(Date date, TimeZone newZone, TimeZone oldZone) throws ParseException {

        String dateTime = toString(date, strings[18], oldZone);
        setDateTime(dateTime, strings[18], newZone);
    }

    /**
     * This sets the date for the given date
     *
     * @param date   the date
     * @param zoneId the <code>TimeZone</code> of the given date
     */
    public void setDateTime(java.util.Date date, java.util.TimeZone zoneId) throws ParseException {
        setDateTime(date, TimeZone.getDefault(), zoneId);
    }

    /***
     * This sets the date and time to the given date.
     *
     * @param date the <code>Date</code> to parse
     */
    public void setDateTime(Date date) {
        setDateTime(this, date);
    }

    /***
     * This sets the date and time to the given date.
     *
     * @param dst  the <code>Date</code> being adjusted
     * @param date the <code>Date</code> to parse
     */
    public static void setDateTime(Date dst, Date date) {
        dst.setTime(date.getTime());
    }

    /***
     * This sets the date and time to the given date and SimpleDateFormat string.
     *
     * @param date       the String to parse
     * @param dateFormat the SimpleDateFormat string
     */
    public void setDateTime(String date, String dateFormat) throws ParseException {
        setDateTime(date, dateFormat, TimeZone.getDefault());
    }

    /***
     * This sets the date and time to the given date and SimpleDateFormat string.
     *
     * @param date       the String to parse
     * @param dateFormat the SimpleDateFormat string
     * @param timezone   the <code>TimeZone</code>
     */
    public void setDateTime(String date, String dateFormat, TimeZone timezone)
            throws ParseException {
        setDateTime(this, date, dateFormat, timezone);
    }


    public static void setDateTime(Date dest, String date, String dateFormat)
            throws ParseException {
        setDateTime(dest, date, dateFormat, TimeZone.getDefault());
    }


    public static void setDateTime(Date dest, String date, String dateFormat, TimeZone timezone)
            throws ParseException {
        DateFormat df = new SimpleDateFormat(dateFormat);
        if (timezone != null) {
            df.setTimeZone(timezone);
        }

        Date dt = df.parse(date);
        dest.setTime(dt.getTime());
    }

    public void setDate(String date, boolean lenient) throws ParseException {
        setDate(date, Locale.getDefault(), lenient);
    }

    public void setDate(String date, Locale locale) throws ParseException {
        setDate(date, locale, true);
    }

    /***
     * This attempts to determine the date format from the given <code>String</code> and sets the
     * date to the date represented by the <code>String</code>
     *
     * @param date the <code>String</code> to determine a date format from
     */
    public void setDate(String date) throws ParseException {
        setDate(date, Locale.getDefault(), true);
    }

    /***
     * This attempts to determine the date format from the given <code>String</code> and sets the
     * date to the date represented by the <code>String</code>.
     *
     * @param date    the <code>String</code> to determine a date format from
     * @param locale  the <code>Locale</code>
     * @param lenient whether a low rated date format is accepted
     */
    public void setDate(String date, Locale locale, boolean lenient) throws ParseException {
        DateFormatMatch parsedDateComponentObj = null;

        Matcher m = Pattern.compile(strings[3]).matcher(date);
        boolean gotMatch = m.matches();

        if (gotMatch) {
            String separator1 = m.group(8);
            String separator2 = m.group(16);
            try {
                if (separator1 == null && separator2 == null) {
                    parsedDateComponentObj =
                            parseCandidates(date, m.group(1), m.group(9), m.group(17), locale);
                } else if (separator1 != null && separator2 != null) {
                    parsedDateComponentObj =
                            parseComponents(m.group(1), m.group(9), m.group(17),
                                    separator1, separator2, locale);
                } else {
                    throw new Exception(strings[1]);
                }
            } catch (Exception e) {
                throw new ParseException(date + strings[4] + e.getMessage(), 0);
            }
        } else {
            boolean isNumeric = DateComponent.isStringNumeric(date);
            if (isNumeric) {
                try {
                    parsedDateComponentObj = parseCandidates(date, "", "", "", locale);
                } catch (Exception e) {
                    throw new ParseException(date + strings[4] + e.getMessage(), 0);
                }
            } else {
                throw new ParseException(date + strings[0], 0);
            }
        }

        if (parsedDateComponentObj != null && parsedDateComponentObj.isSet()
                && (lenient || parsedDateComponentObj.rating >= 9)) {
            setDateTime(new SimpleDateFormat(parsedDateComponentObj.pattern, locale).parse(date));
        } else {
            throw new ParseException(date + strings[2], 0);
        }
    }

    private DateFormatMatch parseCandidates(String date, String first, String second, String third,
                                            Locale locale) throws Exception {

        boolean isEntirelyNumeric = DateComponent.isStringNumeric(date);
        if (isEntirelyNumeric) {
            DateFormatMatch resultObj4 = null;
            DateFormatMatch resultObj6 = null;
            DateFormatMatch timestampObj = null;

            int offset = 0;

            if (date.length() == 8) {
                offset = 2;
            } else if (date.length() == 12
                    || date.length() == 14
                    || date.length() == 17) {
                // Four digit year, month and day followed by the time
                try {
                    timestampObj =
                            parseComponents(date.substring(0, 4), date.substring(4, 6),
                                    date.substring(6, 8), "", "", locale);
                } catch (Exception e) {
                    // an unparsable candidate stays unset
                }

                if (!timestampObj.pattern.equals(strings[8])) {
                    throw new Exception(strings[5]);
                }
                timestampObj.pattern = timestampObj.pattern + normalizeTime(date.substring(8));
                timestampObj.rating += 9;
                return timestampObj;
            } else if (date.length() != 6) {
                throw new Exception(strings[9]);
            }

            try {
                resultObj4 =
                        parseComponents(date.substring(0, 2), date.substring(2, 4),
                                date.substring(4, 6 + offset), "", "", locale);
            } catch (Exception e) {
                // an unparsable candidate stays unset
            }

            if (date.length() == 8) {
                try {
                    resultObj6 =
                            parseComponents(date.substring(0, 2 + offset), date.substring(
                                            2 + offset, 4 + offset), date.substring(4 + offset, 6 + offset),
                                    "", "", locale);
                } catch (Exception e) {
                    // an unparsable candidate stays unset
                }
            }

            // Both readings being valid makes the date ambiguous
            if (resultObj4 != null && resultObj4.isSet()
                    && resultObj6 != null && resultObj6.isSet()) {
                throw new Exception(strings[6]);
            }
            if (resultObj4 != null && resultObj4.isSet()) {
                return resultObj4;
            }
            return resultObj6;
        }

        if (DateComponent.isStringNumeric(second)) {
            throw new ParseException(date + strings[7], 0);
        }
        return parseComponents(first, second, third, "", "", locale);
    }

    private String normalizeTime(String timestamp) throws Exception {
        int first = Integer.parseInt((timestamp.substring(0, 2)));
        int second = Integer.parseInt((timestamp.substring(2, 4)));

        if (first < 24 && second < 60) {
            String newTimestamp = strings[10];
            if (timestamp.length() >= 6) {
                int val3 = Integer.parseInt((timestamp.substring(4, 6)));
                if (val3 < 60) {
                    newTimestamp += strings[12];
                } else {
                    throw new Exception(strings[13]);
                }

                if (timestamp.length() == 9) {
                    int val4 = Integer.parseInt((timestamp.substring(6, 9)));
                    if (val4 < 1000) {
                        newTimestamp += strings[11];
                    } else {
                        throw new Exception(strings[13]);
                    }
                }
            }

            return newTimestamp;
        } else {
            throw new Exception(strings[13]);
        }
    }

    private DateFormatMatch parseComponents(String first, String second, String third,
                                            String separator1, String separator2, Locale locale) throws Exception {
        DateComponent dcObj1 = DateComponent.getLikelyDateComponent(first);
        DateComponent dcObj2 = DateComponent.getLikelyDateComponent(second);
        DateComponent dcObj3 = DateComponent.getLikelyDateComponent(third);

        return buildResult(dcObj1, dcObj2, dcObj3, separator1, separator2, locale);
    }

    private DateFormatMatch buildResult(DateComponent dateComponent1, DateComponent dateComponent2,
                                        DateComponent dateComponent3, String separator1, String separator2,
                                        Locale locale) throws Exception {
        DateFormatMatch resultObj = new DateFormatMatch(this);

        if (dateComponent1 == null || dateComponent2 == null || dateComponent3 == null) {
            return resultObj;
        }

        MultiMap mmap = new MultiMap();

        DateComponent.adjustDateComponentAssignments(dateComponent1, dateComponent2,
                dateComponent3, locale);
        mmap.add(dateComponent1.getType(), dateComponent1);
        mmap.add(dateComponent2.getType(), dateComponent2);
        mmap.add(dateComponent3.getType(), dateComponent3);
        resultObj.rating =
                DateComponent.getAdjustedDateRating(dateComponent1, dateComponent2,
                        dateComponent3, locale);

        if (mmap.getUniqueKeySet().size() == 3 && resultObj.rating > 0) {
            resultObj.pattern =
                    ((DateComponent) (mmap.get(dateComponent1.getType()))).getSimpleDateFormatString()
                            + separator1
                            + ((DateComponent) (mmap.get(dateComponent2.getType())))
                            .getSimpleDateFormatString()
                            + separator2
                            + ((DateComponent) (mmap.get(dateComponent3.getType())))
                            .getSimpleDateFormatString();
        } else {
            throw new Exception(strings[19]);
        }
        return resultObj;
    }

    public static SDate valueOf(String dateStr) throws ParseException {
        SDate date = new SDate();

        try {
            SDate.setDateTime(date, dateStr, strings[15]);
        } catch (Throwable exception) {
            if (!(exception instanceof ParseException)) {
                exception =
                        new ParseException(strings[16] + dateStr
                                + strings[17] + exception.getMessage(), 0);
            }

            throw (ParseException) exception;
        }

        return date;
    }

    /**
     * This adds a specified amount of time to the given time field, based on the calendar's rules.
     *
     * @param field  the field
     * @param amount the amount of date or time to be added to the field.
     */
    public SDate add(int field, int amount) {
        add(this, field, amount);
        return this;
    }

    /**
     * This adds a specified amount of time to the given time field, based on the calendar's rules.
     *
     * @param date   the original date
     * @param field  the field
     * @param amount the amount of date or time to be added to the field.
     */
    public static void add(Date date, int field, int amount) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(field, amount);
        setDateTime(date, cal.getTime());
    }

    /**
     * This sets the given <code>Date</code> time field to the given value
     *
     * @param field the field
     * @param value the value
     */
    public void set(int field, int value) {
        set(this, field, value);
    }

    /**
     * This sets the given <code>Date</code> time field to the given value
     *
     * @param date  the original date
     * @param field the field
     * @param value the value
     */
    public static void set(Date date, int field, int value) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.set(field, value);
        setDateTime(date, cal.getTime());
    }

    /**
     * This gets the given <code>Date</code> time field
     *
     * @param field the field
     */
    public int get(int field) {
        return get(this, field);
    }

    /**
     * This gets the given <code>Date</code> time field
     *
     * @param date  the original date
     * @param field the field
     * @return the value of the given field
     */
    public static int get(Date date, int field) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        return cal.get(field);
    }

    /**
     * Determines whether or not the <code>SDate</code> contains time besides the defaults
     *
     * @return containsTime
     */
    public boolean hasTimeComponent() {
        SDate dateObj = new SDate(this.getTime());
        dateObj.set(Calendar.HOUR_OF_DAY, 0);
        dateObj.set(Calendar.MINUTE, 0);
        dateObj.set(Calendar.SECOND, 0);
        dateObj.set(Calendar.MILLISECOND, 0);
        return !dateObj.equals(this);
    }

}
