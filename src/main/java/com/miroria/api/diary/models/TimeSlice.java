/*
 * Describes a timed item by its start, date and time parts, duration and per-column display data.
 */
package com.miroria.api.diary.models;

public interface TimeSlice 
{
	
	public long getStart();
	public int getStartHour();
	public int getStartMinute();
	public int getStartSecond();
	public int getYear();
	public int getMonth();
	public int getDay();
	public int getDuration();
	public Object getInformation(int column);

}
