/*
 * Ties an episode id to a SimplePatient and an estimated delivery date after ultrasound. The date
 * is filled lazily: getEstDlvryAfterUS asks a shared SQLSource for it by patient id whenever it is
 * read while null, then keeps the answer.
 */
package com.miroria.api.diary.models;

import com.miroria.api.diary.source.DiarySource;
import com.miroria.api.diary.source.SQLSource;

import java.util.Date;

public class SimplePatientEpisode 
{
	
	/**
	 * One SQLSource is shared by every instance for these lookups.
	 */
	private static DiarySource source=new SQLSource();
	private int episodeId;
	private SimplePatient patient;
	private Date estDlvryAfterUS=null;

	public  SimplePatientEpisode()
	{
		this.patient = new SimplePatient();
	}


	public SimplePatientEpisode(SimplePatient patient)
	{
		this.patient = patient;
	}
	
	public SimplePatientEpisode(int episodeId)
	{
		this.episodeId = episodeId;
		this.patient = new SimplePatient();
	}

	public SimplePatientEpisode(int episodeId,SimplePatient patient)
	{
		this.patient = patient;
		this.episodeId = episodeId;
	}
	
	public SimplePatientEpisode(int episodeId,SimplePatient patient,Date estDlvryAfterUS)
	{
		setAll(episodeId,patient,estDlvryAfterUS);
	}

	public void set(int episodeId, Date estDlvryAfterUS) {
		this.episodeId = episodeId;
		this.estDlvryAfterUS=estDlvryAfterUS;
	}
	
	private void setAll(int episodeId, SimplePatient patient, Date estDlvryAfterUS) {
		this.patient = patient;
		this.set(episodeId, estDlvryAfterUS);
	}

	public void setEpisodeId(int episodeId)
	{
		this.episodeId = episodeId;
	}

	public void setEstDlvryAfterUS(Date estDlvryAfterUS) 
	{
		this.estDlvryAfterUS = estDlvryAfterUS;
	}
	
	public int getEpisodeId()
	{
		return this.episodeId;
	}

	public SimplePatient getPatient() 
	{
		return this.patient;
	}

	public Date getEstDlvryAfterUS()
	{
		// If the source returns null, the field stays null and the lookup repeats on the next
		// call. The lookup requires a non-null patient.
		if(this.estDlvryAfterUS==null)
		{
			estDlvryAfterUS = source.getLatestEstimatedDeliveryDateAfterUltraSound(getPatient().getId());
		}
		return this.estDlvryAfterUS;
	}

}
