package com.miroria.app.dicomview;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;

import java.io.IOException;

/**
 * This is an convenience class that implements a broker interface. This can
 * be used when a broker only implements one or two methods of the broker
 * interface.
 */
public abstract class AbstractBroker implements Broker
{

	/**
	 * Not implemented. return null;
	 * 
	 * @param obj
	 * @return DicomObject always returns null
	 * @throws DicomException
	 * @throws IOException
	 */
	public DicomObject getImageDicomObject(DCMImage obj)
			throws DicomException, IOException
	{
		return null;
	}

	/**
	 * Not implemented. return null;
	 * 
	 * @param queryData
	 * @return an array of dicom images
	 */
	public DCMImage[] getDCMImages(QueryData queryData)
	{
		return null;
	}

	/**
	 * Not implemented. return Connection.REFUSED
	 * 
	 * @return the status of the connection
	 */
	public Broker.Connection testAvailability()
	{
		return Connection.REFUSED;
	}


	public PatientDate[] getPatientDates(String name)
	{
		return null;
	}
	
	public boolean hasChanged( String sopInstance)
	{
		return false;
	}
	
	public boolean store(DicomObject dcmObj, String destination, int magic) {
		return false;
	}

}
