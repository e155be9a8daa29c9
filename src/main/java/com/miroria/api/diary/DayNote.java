package com.miroria.api.diary;

import java.util.Date;

import com.miroria.api.diary.source.DiarySource;
import com.miroria.api.diary.source.SQLSource;

/** The note of a clinic's day in the diary. */
public class DayNote
{
	static DiarySource source = new SQLSource();

	private final int clinicId;

	private final Date date;

	private String noteText;

	public DayNote(int clinicId, Date date, String noteText)
	{
		this.clinicId = clinicId;
		this.date = date;
		this.noteText = noteText == null ? "" : noteText;
	}

	/** The note of the clinic's day; an empty one when there is none yet. */
	public static DayNote load(int clinicId, Date date)
	{
		DayNote note = source.loadDayNoteFromDiary(clinicId, date);
		return note != null ? note : new DayNote(clinicId, date, "");
	}

	/** Releases every day-note lock that this program holds. */
	public static boolean releaseAll()
	{
		return source.releaseAllDiaryDayNoteLocks();
	}

	public int getClinicId()
	{
		return clinicId;
	}

	public Date getDate()
	{
		return date;
	}

	public String getNoteText()
	{
		return noteText;
	}

	public void setNoteText(String noteText)
	{
		this.noteText = noteText == null ? "" : noteText;
	}

	public String[] getLines()
	{
		return noteText.length() == 0 ? new String[0] : noteText.split("\r?\n");
	}

	public String getHTML()
	{
		StringBuilder b = new StringBuilder("<html>");
		String[] lines = getLines();
		for (int i = 0; i < lines.length; i++)
		{
			if (i > 0)
				b.append("<br>");
			b.append(lines[i].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		return b.append("</html>").toString();
	}

	/** Stores the note; an empty note is removed. */
	public boolean write()
	{
		if (noteText.trim().length() == 0)
			return source.deleteDayNoteFromDataSource(clinicId, date);
		return source.storeDayNote(this);
	}
}
