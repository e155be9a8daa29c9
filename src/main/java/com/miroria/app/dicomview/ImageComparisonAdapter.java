/*
 * Read-only view of an image's dates, times and SOP instance that ImageCollection.compare orders
 * by.
 */
package com.miroria.app.dicomview;

import com.miroria.api.utils.SDate;

import java.sql.Timestamp;

public interface ImageComparisonAdapter
{
	public SDate getInstanceCreationTime();
	public SDate getStudyTime();
	public java.util.Date getStudyDate();
	public String getSopInstance();
	public Timestamp getAcquisitionDateTime();
}
