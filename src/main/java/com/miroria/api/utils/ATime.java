package com.miroria.api.utils;

import java.sql.Time;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * This is a basic time class implementing a valueOf function like setSQL objects.  For precision, this acts like a simple
 * time layer to substitute using a full Date when using an INT or SHORT to represent a time's hour and possibly minutes.
 */
public class ATime
{
    protected int hour;
    protected int minute;
    protected int second;
    protected boolean longFormat;

    private static final String timeFormatPattern = unmask("");

    /**
     * Reverses the XOR masking of a string constant.
     */
    private static String unmask(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int mask;
            switch (index % 5)
            {
                case 0: mask = 93; break;
                case 1: mask = 81; break;
                case 2: mask = 53; break;
                case 3: mask = 115; break;
                default: mask = 69; break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Constructor with Hour, minute, second.
     */
    public ATime(int hour, int minute, int second)
    {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.longFormat = true;
    }

    /**
     * Constructor with Hour, minute. <p/>Set longFormat
     * false.
     */
    public ATime(int hour, int minute)
    {
        this(hour, minute, 0);
        this.longFormat = false;
    }

    /**
     * Constructor with Minutes.  Calculates the hours and minutes
     */
    public ATime(int minutes)
    {
        this((int)Math.floor((minutes / 60)),
             (int)Math.floor((minutes % 60)));
    }

    /**
     * Constructor.<p/> Uses a GregorianCalendar to
     * determine the system time default.
     *
     * @param longFormat If true, includes seconds, false includes only hours and minutes
     */
    public ATime(boolean longFormat)
    {
        Calendar cal = GregorianCalendar.getInstance();

        this.hour = cal.get(Calendar.HOUR_OF_DAY);
        this.minute = cal.get(Calendar.MINUTE);
        this.second = cal.get(Calendar.SECOND);
        this.longFormat = longFormat;
    }

    /**
     * Constructor<p/> This calls the boolean constructor with longFormat
     * set as true.
     */
    public ATime()
    {
        this(true);
    }

    /**
     * Returns the hour for this time.
     *
     * @return an INTEGER on the hour
     */
    public int getHour()
    {
        return hour;
    }

    /**
     * Returns the minute
     */
    public int getMinute()
    {
        return minute;
    }

    /**
     * Returns the second field (0-59)
     */
    public int getSecond()
    {
        return second;
    }

    /**
     * Calculates the number of minutes by using
     * (hour * 60) + minutes
     *
     * @return number of minutes for this time object (not seconds or millis acknowledged)
     */
    public int getMinutes()
    {
        return (hour * 60) + minute;
    }

    /**
     * Sets the minutes for the Time object.  The seconds are reset to 0.
     *
     * @param minutes number of minutes to set
     */
    public void setMinutes(int minutes)
    {
        hour = (minutes / 60);
        minute = (minutes % 60);
        second = 0;
    }

    /**
     * Indicates if the object will format with seconds.
     *
     * @return True if the time object works with hh:mm:ss, else false
     */
    public boolean isLong()
    {
        return longFormat;
    }

    /**
     * Sets what format to use for this time object.  If
     * true hours, minutes, and seconds will be used for
     * calculation.
     *
     * @param longformat Time should include the second information
     */
    public void setLong(boolean longformat)
    {
        this.longFormat = longformat;
    }

    /**
     * Compares this Time object with another.
     *
     * @return An integer position compared to another time
     */
    public int compare(ATime aTime)
    {
        int v = 0;

        if (longFormat)
        {
            v = (hour * 60 * 60) + (minute * 60) + second;
            v -= (aTime.hour * 60 * 60) + (aTime.minute * 60) + aTime.second;
        } else
        {
            v = (hour * 60) + minute;
            v -= (aTime.hour * 60) + aTime.minute;
        }
        return v;
    }

    /**
     * Translates a string into a ATime object.  Formats are:<br>
     * 10:00:00 (.getTimeValue() or setTimeValue()<br>
     * 10:00 (.getFormattedLocalTimeText())
     *
     * @param aString Input string of the time values
     */
    public static ATime valueOf(String aString)
            throws IllegalArgumentException
    {
        if (aString == null) throw new IllegalArgumentException();
        int hour;
        int minute;
        int second;

        int firstColonIndex = 0;
        int lastColonIndex = 0;
        int c;

        // every non-digit counts as a separator: the first one found sets firstColonIndex, later ones lastColonIndex
        for (c = 0; c < aString.length(); c++)
        {
            if (!Character.isDigit(aString.charAt(c)))
            {
                if (firstColonIndex == 0) firstColonIndex = c;
                else lastColonIndex = c;
            }
        }

        if ((firstColonIndex > 0) & (lastColonIndex > 0) & (lastColonIndex <
                                                            aString.length() - 1))
        {
            hour = Integer.parseInt(aString.substring(0, firstColonIndex));
            minute = Integer.parseInt(aString.substring(firstColonIndex + 1, lastColonIndex));
            second = Integer.parseInt(aString.substring(lastColonIndex + 1));
            if (
                    (hour < 0) | (hour > 23) | (minute < 0) | (minute > 59) | (second < 0) | (second > 59))
                throw new IllegalArgumentException();
            ATime result = new ATime(hour, minute, second);
            return result;
        }

        if (firstColonIndex <= 0) throw new IllegalArgumentException();
        hour = Integer.parseInt(aString.substring(0, firstColonIndex));
        minute = Integer.parseInt(aString.substring(firstColonIndex + 1));

        if ((hour < 0) | (hour > 23) | (minute < 0) | (minute > 59))
            throw new IllegalArgumentException();
        ATime result = new ATime(hour, minute);
        return result;
    }

    /**
     * Returns a SQL Time object for this time (system calendar).  This uses an SDate so verify that if using a SQL
     * command it will manage the SQL time format properly.
     *
     * @return a SQLTime object.
     */
    public java.sql.Time getTime()
    {
        SDate dateTemp;

        if (longFormat)
            dateTemp = new SDate(hour, minute, second, 0);
        else
            dateTemp = new SDate(hour, minute, 0, 0);

        java.sql.Time aTime = new java.sql.Time(dateTemp.getTime());
        return aTime;
    }

    /**
     * Returns a time representing the difference of two times in hours and minutes.
     *
     * @param start the earlier time
     * @param end the later time
     * @return the span between the two ATime objects, or null if it is not positive.
     */
    public static ATime difference(ATime start, final ATime end)
    {
        ATime returnValue = null;
        long difference = 0;
        int minutes = 0;

        difference = (start.hour * 3600) + (start.minute * 60) + start.second;
        minutes = (int) ((((end.hour * 3600) + (end.minute * 60) + end.second) - difference) / 60);

        if (minutes > 0)
        {
            returnValue = new ATime(minutes / 60, minutes % 60);
        }

        return returnValue;
    }

    /**
     * Opens the time field as a String to use in a message.
     *
     * @return A string based on format but should be hh:mm:ss or hh:mm
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        DecimalFormat decimalFormat = new DecimalFormat(timeFormatPattern);

        sb.append(decimalFormat.format(hour));
        sb.append(':');
        sb.append(decimalFormat.format(minute));
        if (longFormat)
        {
            sb.append(':');
            sb.append(decimalFormat.format(second));
        }
        return sb.toString();
    }

    /**
     * Checks the equality of this and another object.
     *
     * @param aObj Another object to test
     * @return a true or false whether the values are the same
     */
    @Override
    public boolean equals(Object aObj)
    {
        if (!(aObj instanceof ATime))
            return false;

        ATime other = (ATime) aObj;

        if (getMinutes() != other.getMinutes())
            return false;
        if (isLong() != other.isLong())
            return false;

        if (isLong())
            return (getSecond() == other.getSecond());
        else
            return true;
    }

    /**
     * Creates a consistent hash code on the unique values.
     */
    @Override
    public int hashCode()
    {
        int result = 0;

        if (longFormat)
            result += getSecond();

        result += getMinutes() * 60;
        return result;
    }
}
