package com.miroria.app.dicomview;

import com.archimed.dicom.DicomObject;
import com.miroria.api.dicom.QueryInfo;
import com.miroria.app.dicomview.dicom.FileBroker;

import java.io.File;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;

public interface DCMViewSource
{
	/**
	 * get the comments that are attached to this instance
	 *
	 *
	 * @return comments as string
	 */
	public String getAttachedImageComment(String sopInstance);
	//* used for saving image calibration data.
	//* @param e...DCMImage to save data to
	//* @return true if sucessfull or false otherwise
	public boolean storeImageCalibration(DCMImage e);
	//* used for loading image calibration data by instance number.
	//* @param name e...DCMImage to load data to
	//* @return true if sucessfull or false otherwise
	public boolean loadCalibration(DCMImage e);

	/**
	 * update measurement data for instance
	 *
	 *
	 * @param instance - acr-nema instance
	 * @param stream - data stream
	 *
	 * @return true if sucessful false if not
	 */
	public boolean updateMeasurementData(String sopInstance, InputStream stream, int length);
	/**
	 * returns the measurement table xml document
	 *
	 *
	 * @param instance that identifies the image
	 *
	 * @return Document that cpontains the measurement data, null if no measurement data could be found
	 */
	public Document getImageMeasurementData(String sopInstance);


	/**
	 * update Annotation data for instance
	 *
	 *
	 * @param instance - acr-nema instance
	 * @param stream - data stream
	 *
	 * @return true if sucessful false if not
	 */
	public boolean updateAnnotationData(String sopInstance, InputStream stream, int length);

	/**
	 * returns the Annotation data xml document
	 *
	 *
	 * @param instance that identifies the image
	 *
	 * @return Document that cpontains the Annotation data, null if no Annotation data could be found
	 */
	public Document getAnnotationData(String sopInstance);
	/**
	 * get the disk number that this dicom image is on.
	 *
	 *
	 * @param instance that identifies the image
	 *
	 * @return name of the image dir
	 */
	public String getImageDiskNumber(String sopInstance);

	/**
	 * deletes the image that the image dir
	 *
	 *
	 * @param instance that identifies the image
	 *
	 * @return true if sucessfull, false if not
	 */
	public boolean deleteImage(String sopInstance);


	/**
	 * associates an image to an image tag
	 *
	 *
	 * @param instance that identifies the image
	 * @param tagID, id of the tag
	 * @param patientID, id of the patient
	 */
	public int addImageTag(String sopInstance, int tagID, int patientID);

	/**
	 * de-associates an image to an image tag
	 *
	 *
	 * @param instance that identifies the image
	 * @param tagID, id of the tag
	 * @param patientID, id of the patient
	 *
	 * @return true if sucessfull, false if not
	 */
	public boolean deleteImageTag(String sopInstance, int tagID, int patientID);

	// updates the comments in the Image table

	public boolean updateAttachedImageComments(String sopInstance, String comment);


	public ArrayList<Integer> getImageTags(String image_instance, int type);

	public ArrayList<NotationTree.ImageTagNode> getImageTagNodesByType(int type);

	public int insertImageTag(int parent_id, int type, int patient_id);

	public int getImageTagCountById(int tag_id) throws Exception;

	public void deleteImageTags(int tag_id);

	public int updateImageTags(int tag_id, String text);

	public String getImagePath(String sopi);

	public int getImagePatientFromPatientID(String patID);


	public ArrayList<QueryInfo> getImageInfo(String sopi);

	public DCMImage getImageThumb(String si, Broker b);

	boolean storeImageInformation(DCMImage image, DicomObject dcmObj  );
	boolean storeThumbnail(DCMImage image  );

	public ArrayList<DCMImage> getDCMImagesByPatientDate(PatientDate patDate, File dicomRoot, FileBroker broker);

	public DCMImage getDicomImage(String SOPInstance,File dicomRoot, FileBroker broker);

	public boolean storePatientImageInfo(String patientID, String studyInstanceuid,
			java.sql.Date studyDate, String studyTime, java.sql.Date instanceCreationDate, String instanceCreationTime,
			Timestamp acquisitionDateTime, String sopInstanceUid, int frameNo);

	public ArrayList<Date> getPatientStudyDates(String patientID);

}
