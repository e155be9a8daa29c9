/*
 * Holds one appointment: its id, clinic, day, start time, length, type and patient details.
 * SQLSource builds these entries from appointment rows, and storeAppointment writes them back.
 * When storeAppointment adds a new entry, it also sets the entry's id.
 */
package com.miroria.api.diary.models;

import java.util.Date;

import com.miroria.api.utils.ATime;
import com.miroria.api.utils.SDate;

/** One appointment of the diary: clinic, date, start time, length, type and patient. */
public class SimpleDiaryEntry
{
	/**
	 * An id of 0 or less marks an entry not yet stored; storeAppointment then picks the id and
	 * writes it back through setAppntId.
	 */
	private int appntId;
	private int clinicId;
	private Date appntDate;
	private ATime appntTime;
	private int appntDuration;
	private AppointmentType appointmentType;
	private SimplePatientDemographics patientDetails;

	public SimpleDiaryEntry(int appntId, int clinicId, SDate appntDate, ATime appntTime, int appntDuration,
			AppointmentType appointmentType, SimplePatientDemographics patientDetails)
	{
		this.appntId = appntId;
		this.clinicId = clinicId;
		this.appntDate = appntDate;
		this.appntTime = appntTime;
		this.appntDuration = appntDuration;
		this.appointmentType = appointmentType;
		// A null patient is replaced by empty demographics. Neither constructor leaves this field
		// null, and it has no setter, so getPatientDetails never returns null.
		this.patientDetails = patientDetails == null ? new SimplePatientDemographics() : patientDetails;
	}

	/** A copy of the entry that shares its type and patient. */
	public SimpleDiaryEntry(SimpleDiaryEntry other)
	{
		this.appntId = other.appntId;
		this.clinicId = other.clinicId;
		this.appntDate = other.appntDate;
		// The copy gets its own ATime, built from the original's minutes. The date, type and
		// patient objects are shared with the original.
		this.appntTime = other.appntTime == null ? null : new ATime(other.appntTime.getMinutes());
		this.appntDuration = other.appntDuration;
		this.appointmentType = other.appointmentType;
		this.patientDetails = other.patientDetails;
	}

	public int getAppntId()
	{
		return appntId;
	}

	public void setAppntId(int appntId)
	{
		this.appntId = appntId;
	}

	public int getClinicId()
	{
		return clinicId;
	}

	public void setClinicId(int clinicId)
	{
		this.clinicId = clinicId;
	}

	public Date getAppntDate()
	{
		return appntDate;
	}

	public void setAppntDate(Date appntDate)
	{
		this.appntDate = appntDate;
	}

	public ATime getAppntTime()
	{
		return appntTime;
	}

	public void setAppntTime(ATime appntTime)
	{
		this.appntTime = appntTime;
	}

	public int getAppntDuration()
	{
		return appntDuration;
	}

	public void setAppntDuration(int appntDuration)
	{
		this.appntDuration = appntDuration;
	}

	public AppointmentType getAppointmentType()
	{
		return appointmentType;
	}

	public void setAppointmentType(AppointmentType appointmentType)
	{
		this.appointmentType = appointmentType;
	}

	public SimplePatientDemographics getPatientDetails()
	{
		return patientDetails;
	}
}
