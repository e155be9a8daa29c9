package com.miroria.app.dicomview;

import com.archimed.dicom.DicomObject;

/**
 * An image archive: gives the study dates and images of a patient, the DICOM object of one image,
 * and stores new objects. BrokerFactory picks the implementation.
 */
public interface Broker
{
	/** The answer of an availability test. */
	enum Connection { OK, REFUSED }

	DicomObject getImageDicomObject(DCMImage image) throws Exception;

	DCMImage[] getDCMImages(QueryData queryData);

	Connection testAvailability();

	PatientDate[] getPatientDates(String patientID);

	boolean hasChanged(String patientID);

	boolean store(DicomObject dcmObj, String destination, int type);
}
