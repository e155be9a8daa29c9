/*
 * Builds the text of a one-event iCalendar request from an appointment's id, summary, place, start
 * and length in minutes, with every line ended by CRLF.
 */
package com.miroria.api.diary;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** An appointment as an iCalendar (RFC 5545) event, to send by e-mail. */
public class ICalEvent
{
	private final String uid;
	private final String summary;
	private final String location;
	private final Date start;
	private final int minutes;

	public ICalEvent(String uid, String summary, String location, Date start, int minutes)
	{
		this.uid = uid;
		this.summary = summary;
		this.location = location;
		this.start = start;
		this.minutes = minutes;
	}

	private static String utc(Date d)
	{
		// A new formatter is made on each call, and it is set to UTC so that the literal Z at the
		// end of the pattern holds true.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	private static String text(String s)
	{
		// Backslashes are escaped first, so the backslashes added before semicolons, commas and
		// newlines are not doubled; a null becomes empty.
		return s == null ? "" : s.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
	}

	@Override
	public String toString()
	{
		// The end time uses long arithmetic: a length of 30 minutes adds 1,800,000 ms to the
		// start.
		Date end = new Date(start.getTime() + minutes * 60000L);
		return "BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//diary//EN\r\nMETHOD:REQUEST\r\n"
			+ "BEGIN:VEVENT\r\nUID:" + text(uid) + "\r\nDTSTAMP:" + utc(new Date()) + "\r\nDTSTART:" + utc(start)
			+ "\r\nDTEND:" + utc(end) + "\r\nSUMMARY:" + text(summary) + "\r\nLOCATION:" + text(location)
			+ "\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";
	}
}
