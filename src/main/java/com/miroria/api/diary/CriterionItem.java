package com.miroria.api.diary;

import java.util.ArrayList;

import com.miroria.api.diary.models.Interval;

/**
 * A named item of the diary set-up (a clinic) with its opening times for each day of the week
 * (1 = Sunday to 7 = Saturday, as Calendar.DAY_OF_WEEK).
 */
public class CriterionItem
{
	protected int id;

	protected String name;

	@SuppressWarnings("unchecked")
	protected ArrayList<Interval>[] times = new ArrayList[8];

	public CriterionItem(int id, String name)
	{
		this.id = id;
		this.name = name;
		for (int day = 0; day < times.length; day++)
			times[day] = new ArrayList<Interval>();
	}

	/** A copy of the item with copies of its time lists. */
	public CriterionItem(CriterionItem item)
	{
		this(item.id, item.name);
		for (int day = 0; day < times.length; day++)
			times[day].addAll(item.times[day]);
	}

	public int getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/** The opening intervals of the day of the week, in time order. */
	public ArrayList<Interval> getTimesList(int dayOfWeek)
	{
		return times[dayOfWeek];
	}

	public void setTimes(int dayOfWeek, ArrayList intervals)
	{
		ArrayList<Interval> list = new ArrayList<Interval>();
		for (Object o : intervals)
			list.add((Interval) o);
		list.sort((x, y) -> x.getStart().getMinutes() - y.getStart().getMinutes());
		times[dayOfWeek] = list;
	}

	@Override
	public String toString()
	{
		return name;
	}
}
