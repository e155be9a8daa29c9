package com.miroria.api.diary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import com.miroria.api.diary.models.Interval;
import com.miroria.api.diary.source.DiarySource;
import com.miroria.api.diary.source.SQLSource;
import com.miroria.api.utils.ATime;

/**
 * A clinic of the diary: its name, its opening times for each day of the week, and the search
 * for free time between its appointments.
 */
public class Clinic extends CriterionItem
{
	static DiarySource source = new SQLSource();

	/**
	 * @param name the clinic's name, or null to read it (with the opening times) from the diary
	 */
	public Clinic(int id, String name)
	{
		super(id, name);
		if (name == null)
		{
			try
			{
				this.name = source.getClinicNameById(id);
			}
			catch (Exception e)
			{
				this.name = "";
			}
			source.loadClinicTimes(this);
		}
	}

	/** The opening intervals of the day of the week. */
	public Iterator<Interval> getTimes(int dayOfWeek)
	{
		return getTimesList(dayOfWeek).iterator();
	}

	/** The greatest clinic id in the diary, 0 when there is none. */
	public static int getMaxId()
	{
		int max = 0;
		for (Integer id : source.getClinicNamesAndIds().keySet())
			max = Math.max(max, id);
		return max;
	}

	public Interval getFirstFreeInterval(Calendar day, int duration, ATime from, boolean exact, int ignoreId)
	{
		return findFree(day, duration, from, exact, false, false, ignoreId);
	}

	/**
	 * The first free time of the day, at or after from, in which an appointment of the duration
	 * fits.
	 * @param exact whether the interval returned is just the duration long, else all the free time
	 * @param anyTime whether the whole day may be used, else only the opening times
	 * @param ignoreId an appointment not to count (the one being moved), or -1
	 * @return the interval, or null when there is none
	 */
	public Interval getFirstFreeInterval(Calendar day, int duration, ATime from, boolean exact, boolean anyTime,
			int ignoreId)
	{
		return findFree(day, duration, from, exact, anyTime, false, ignoreId);
	}

	/** As getFirstFreeInterval, but the free time may run over adjoining opening intervals. */
	public Interval getFirstFreeSpanningInterval(Calendar day, int duration, ATime from, boolean exact,
			boolean anyTime, int ignoreId)
	{
		return findFree(day, duration, from, exact, anyTime, true, ignoreId);
	}

	private Interval findFree(Calendar day, int duration, ATime from, boolean exact, boolean anyTime,
			boolean spanning, int ignoreId)
	{
		ArrayList<int[]> open = new ArrayList<int[]>();
		if (anyTime)
			open.add(new int[] { 0, 24 * 60 });
		else
			for (Interval i : getTimesList(day.get(Calendar.DAY_OF_WEEK)))
			{
				int s = i.getStart().getMinutes(), e = i.getEnd().getMinutes();
				int[] last = open.isEmpty() ? null : open.get(open.size() - 1);
				if (spanning && last != null && last[1] >= s)
					last[1] = Math.max(last[1], e);
				else
					open.add(new int[] { s, e });
			}
		ArrayList<ApptData> appts = new ArrayList<ApptData>();
		ApptData.read(new java.sql.Date(day.getTimeInMillis()), id, appts);
		int start = from == null ? 0 : from.getMinutes();
		for (int[] o : open)
		{
			int s = Math.max(o[0], start);
			while (s + duration <= o[1])
			{
				int e = o[1];
				boolean clash = false;
				for (ApptData a : appts)
				{
					if (a.getAppntId() == ignoreId)
						continue;
					int as = a.getAppntTime().getMinutes(), ae = as + a.getAppntDuration();
					if (ae <= s || as >= s + duration)
					{
						if (as >= s + duration && as < e)
							e = as;
						continue;
					}
					clash = true;
					s = Math.max(s, ae);
					break;
				}
				if (!clash)
					return new Interval(s, exact ? s + duration : e);
			}
		}
		return null;
	}
}
