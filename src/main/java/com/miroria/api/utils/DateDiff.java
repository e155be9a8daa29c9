/*
 * Counts whole calendar units (days, weeks, months or years) between two dates, with a sign for
 * order. getDiff guesses the count from the millisecond gap through approximateDiff, then steps a
 * shared calendar one unit at a time to find the exact count. The two static calendars are reused
 * by every call, so getDiff is synchronized. main parses two dates from the command line and
 * prints all four counts.
 */
package com.miroria.api.utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Computes the number of calendar units between two dates.
 */
public class DateDiff
{
	/**
	 * Find exact number of years/months/weeks/days between fromDate and toDate.
	 */
	public static synchronized int getDiff(final int field, Date fromDate, Date toDate)
	{
		boolean swapped = false;
		
		// Working in ascending order keeps the step loop going forward. The sign is restored at
		// the return.
		if (fromDate.after(toDate))
		{
			final Date swap = fromDate;
			
			fromDate = toDate;
			toDate = swap;
			
			swapped = true;
		}
		
		int approxDiff = approximateDiff(field, fromDate, toDate);
		
		fromCalendar.setTime(fromDate);
		toCalendar.setTime(toDate);
		
		// add the approximate difference to get close to toDate
		fromCalendar.add(field, approxDiff - 2);
		
		// The calendar now sits at approxDiff-2. For example, three days from Jan 1 gives
		// approxDiff 3, so the calendar is at Jan 2 and exactDiff is 2. It steps to Jan 3 (3) and
		// Jan 4 (4), then breaks at Jan 5, so the method returns 3. The result is exact only if
		// the estimate overshoots by at most two units.
		int exactDiff = approxDiff - 1;
		
		while (true)
		{
			fromCalendar.add(field, 1);
			
			if (fromCalendar.after(toCalendar))
			{
				break;
			}
			
			exactDiff++;
		}
		
		if (swapped)
		{
			// This yields the negated count for reversed input.
			return 1 - exactDiff;
		}
		else
		{
			return exactDiff - 1;
		}
	}
	
	
	/**
	 * Use milli seconds difference to make an approximate guess.
	 */
	private static int approximateDiff(final int field, final Date fromDate, final Date toDate)
	{
		// The gap is non-negative because getDiff orders the dates. Adding .5 before the int cast
		// therefore rounds to the nearest unit.
		final long millisDiff = toDate.getTime() - fromDate.getTime();
		
		switch (field)
		{
			case Calendar.MONTH:
				
				return (int) ((millisDiff / 2.62989955845E09) + .5);
			
			case Calendar.YEAR:
				
				return (int) ((millisDiff / 3.157253316E10) + .5);
			
			case Calendar.WEEK_OF_YEAR:
				
				return (int) ((millisDiff / 6.048378E08) + .5);
			
			case Calendar.DAY_OF_MONTH:
			case Calendar.DAY_OF_WEEK_IN_MONTH:
				
				return (int) ((millisDiff / 8.64054E07) + .5);
			
			default:
				
				// Only the listed fields have a divisor. Any other field is rejected.
				throw new IllegalArgumentException(strings[7] + field);
		}
	}
	
	
	/**
	 * Test the functions.
	 *
	 * @param argv Two dates in the default locale's short date format.
	 */
	public static void main(final String[] argv)
	{
		Date fromDate = null, toDate = null;
		
		final DateFormat dateformatter = DateFormat.getInstance();
		
		final DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance();
		nf.setMaximumFractionDigits(0);
		
		dateformatter.setTimeZone(TimeZone.getDefault());
		
		// With fewer than two arguments, the method prints the date part of the pattern (up to its
		// first space) and exits with status 0.
		if (argv.length < 2)
		{
			final String pattern = ((SimpleDateFormat) dateformatter).toLocalizedPattern();
			
			System.out.println(strings[4] + pattern.substring(0, pattern.indexOf(' ')));
			System.exit(0);
		}
		
		try
		{
			fromDate = dateformatter.parse(argv[0] + strings[3]);
			toDate = dateformatter.parse(argv[1] + strings[3]);
		}
		catch (final ParseException e)
		{
			System.out.println(strings[2] + e);
			// Exits with status 1 on the first date that fails to parse.
			System.exit(1);
		}
		
		final int difference = DateDiff.getDiff(Calendar.DAY_OF_MONTH, fromDate, toDate);
		
		System.out.println(strings[1] + nf.format(difference));
		
		final int weeks = DateDiff.getDiff(Calendar.WEEK_OF_YEAR, fromDate, toDate);
		
		System.out.println(strings[5] + nf.format(weeks));
		
		final int months = DateDiff.getDiff(Calendar.MONTH, fromDate, toDate);
		
		System.out.println(strings[0] + nf.format(months));
		
		final int years = DateDiff.getDiff(Calendar.YEAR, fromDate, toDate);
		
		System.out.println(strings[6] + nf.format(years));
	}
	
	
	private static GregorianCalendar fromCalendar;
	private static GregorianCalendar toCalendar;
	
	
	/**
	 * Reverses the XOR obfuscation applied to the string constants.
	 */
	private static String decode(final String encoded)
	{
		final char[] chars = encoded.toCharArray();
		int index = 0;
		
		while (index < chars.length)
		{
			int key;
			switch (index % 5)
			{
				case 0:
					key = 102;
					break;
				case 1:
					key = 78;
					break;
				case 2:
					key = 89;
					break;
				case 3:
					key = 49;
					break;
				default:
					key = 23;
					break;
			}
			// XORs each char with one of five keys, picked by index mod 5.
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		
		return new String(chars).intern();
	}
	
	
	static
	{
		final String[] decoded = new String[8];
		decoded[0] = decode("");
		decoded[1] = decode("");
		decoded[2] = decode("");
		decoded[3] = decode("");
		decoded[4] = decode("");
		decoded[5] = decode("");
		decoded[6] = decode("");
		decoded[7] = decode("");
		strings = decoded;
		// These calendars are created once and mutated by each getDiff call.
		fromCalendar = new GregorianCalendar();
		toCalendar = new GregorianCalendar();
	}
	
	
	private static final String[] strings;
}
