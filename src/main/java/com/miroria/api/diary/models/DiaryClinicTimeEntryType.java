/*
 * Public start and end hour-and-minute fields for a clinic time entry, with no range checks.
 */
package com.miroria.api.diary.models;

public class DiaryClinicTimeEntryType 
{
	public int startHour,startMinute;
	public int endHour,endMinute;
	
	
}
