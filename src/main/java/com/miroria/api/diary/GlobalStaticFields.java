package com.miroria.api.diary;

import java.awt.Color;

import com.miroria.api.diary.models.Interval;

/** The diary's fixed definitions: the time ranges that a day page shows, and default colours. */
public final class GlobalStaticFields
{
	private GlobalStaticFields()
	{
	}

	public static final class Definition
	{
		private Definition()
		{
		}

		/** the part of the day that a clinic page shows, in minutes from midnight */
		public static final Interval dayInterval = new Interval(7 * 60, 21 * 60);

		/** the range that clicks and drags on a day page are measured from: the page's */
		public static final Interval dayRange = dayInterval;

		public static final Interval a = dayInterval;

		/** the working hours of the diary */
		public static final Interval diaryHours = new Interval(8 * 60, 18 * 60);

		/** the time range of the month view, set from the diary's settings */
		public static Interval timeRange = diaryHours;
	}

	public static final class DiaryConf
	{
		private DiaryConf()
		{
		}

		public static final Color defaultBoxFillColor = new Color(255, 255, 204);
	}
}
