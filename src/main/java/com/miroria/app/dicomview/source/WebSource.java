/*
 * Implements each DCMViewSource operation with a fixed result and no side effects. Boolean methods
 * return false, int methods return 0, and methods returning objects return null, except
 * getAttachedImageComment, which returns an empty string; deleteImageTags does nothing. No method
 * reads its arguments or keeps state. A caller using this source gets no images, tags, calibration
 * or patient data and must treat null, false and 0 as the outcome.
 */
package com.miroria.app.dicomview.source;

import com.archimed.dicom.DicomObject;
import com.miroria.api.dicom.QueryInfo;
import com.miroria.app.dicomview.Broker;
import com.miroria.app.dicomview.DCMImage;
import com.miroria.app.dicomview.DCMViewSource;
import com.miroria.app.dicomview.NotationTree;
import com.miroria.app.dicomview.PatientDate;
import com.miroria.app.dicomview.dicom.FileBroker;

import java.io.File;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.w3c.dom.Document;

/**
 * Has no fields, so every instance behaves the same.
 */
public class WebSource implements DCMViewSource {

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#getAttachedImageComment(java.lang.String)
	 */
	@Override
	public String getAttachedImageComment(String studyinstanceUID) {
		// Non-null even for a null UID, so callers can use it without a null check.
		return "";
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#storeImageCalibration(com.miroria.app.dicomview.DCMImage)
	 */
	@Override
	public boolean storeImageCalibration(DCMImage img) {
		// Reports failure without reading img; no calibration is written anywhere.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#loadCalibration(com.miroria.app.dicomview.DCMImage)
	 */
	@Override
	public boolean loadCalibration(DCMImage img) {
		// False leaves img as it was, since it is never read or modified.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#updateMeasurementData(java.lang.String, java.io.InputStream, int)
	 */
	@Override
	public boolean updateMeasurementData(String imageUID,
			InputStream documentStream, int documentSize) {
		// The stream is neither read nor closed here, so closing it stays with the caller.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#updateAnnotationData(java.lang.String, java.io.InputStream, int)
	 */
	@Override
	public boolean updateAnnotationData(String imageUID,
			InputStream documentStream, int documentSize) {
		// documentStream and documentSize are ignored; the caller still owns and must close the
		// stream.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#getImageMeasurementData(java.lang.String)
	 */
	@Override
	public Document getImageMeasurementData(String imageUID) {
		// Null rather than an empty Document, so callers must check before walking nodes.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#getAnnotationData(java.lang.String)
	 */
	@Override
	public Document getAnnotationData(String imageUID) {
		// Null for every UID, so an image without annotations cannot be told apart from an unknown
		// one.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#getImageDiskNumber(java.lang.String)
	 */
	@Override
	public String getImageDiskNumber(String imageUID) {
		// Null for every UID, so no disk number can be shown or compared.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#deleteImage(java.lang.String)
	 */
	@Override
	public boolean deleteImage(String imageUID) {
		// False even when no such image exists, and nothing is removed.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#addImageTag(java.lang.String, int, int)
	 */
	@Override
	public int addImageTag(String imageUID, int childValue, int parentValue) {
		// Returns 0 whatever UID, child or parent value is passed in.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#deleteImageTag(java.lang.String, int, int)
	 */
	@Override
	public boolean deleteImageTag(String packageUID, int groupID, int instanceID) {
		// None of the three arguments is used, and the result is always false.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#updateAttachedImageComments(java.lang.String, java.lang.String)
	 */
	@Override
	public boolean updateAttachedImageComments(String imageUID,
			String imageComment) {
		// The comment text is discarded, so getAttachedImageComment still returns an empty string
		// afterwards.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#getImageTags(java.lang.String, int)
	 */
	@Override
	public ArrayList<Integer> getImageTags(String imageUID, int groupID) {
		// Null, not an empty list, so iterating the result without a check throws
		// NullPointerException.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#getImageTagNodesByType(int)
	 */
	@Override
	public ArrayList<NotationTree.ImageTagNode> getImageTagNodesByType(int nodeType) {
		// Null for every node type, so callers must check before iterating.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#insertImageTag(int, int, int)
	 */
	@Override
	public int insertImageTag(int parentKey, int childKey, int globalNodeCount) {
		// Nothing is stored, so a later getImageTags call still returns null.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#getImageTagCountById(int)
	 */
	@Override
	public int getImageTagCountById(int attachedImageTagID) throws Exception {
		// The declared Exception is never thrown here, but callers must still handle it because of
		// the throws clause.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#deleteImageTags(int)
	 */
	@Override
	public void deleteImageTags(int attachedImageTagID) {
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#updateImageTags(int, java.lang.String)
	 */
	@Override
	public int updateImageTags(int attachedImageTagID, String imageComment) {
		// Returns 0 and stores nothing, so getImageTagCountById keeps returning 0 as well.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#getImagePath(java.lang.String)
	 */
	@Override
	public String getImagePath(String imageUID) {
		// A null path, so building a File from the result throws NullPointerException.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#getImageInfo(java.lang.String)
	 */
	@Override
	public ArrayList<QueryInfo> getImageInfo(String imageUID) {
		// Null, not an empty list of query details.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#getImageThumb(java.lang.String, com.miroria.app.dicomview.Broker)
	 */
	@Override
	public DCMImage getImageThumb(String studyinstanceUID,
			Broker thumBroker) {
		// thumBroker is not consulted and no thumbnail image is produced.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#storeImageInformation(com.miroria.app.dicomview.DCMImage, com.archimed.dicom.DicomObject)
	 */
	@Override
	public boolean storeImageInformation(DCMImage dImage,
			DicomObject dicomObj) {
		// Neither dImage nor dicomObj is read or changed.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#storeThumbnail(com.miroria.app.dicomview.DCMImage)
	 */
	@Override
	public boolean storeThumbnail(DCMImage dImage) {
		// Nothing is written, so getImageThumb still returns null afterwards.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#getDCMImagesByPatientDate(com.miroria.app.dicomview.PatientDate, java.io.File, com.miroria.app.dicomview.dicom.FileBroker)
	 */
	@Override
	public ArrayList<DCMImage> getDCMImagesByPatientDate(PatientDate pd, File selDir,
			FileBroker fileBroker) {
		// selDir is not scanned and fileBroker is not used; the result is null rather than an
		// empty list.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#getDicomImage(java.lang.String, java.io.File, com.miroria.app.dicomview.dicom.FileBroker)
	 */
	@Override
	public DCMImage getDicomImage(String imageUID, File sourcePath,
			FileBroker fileBroker) {
		// No file under sourcePath is opened, and the result is null.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#getPatientStudyDates(java.lang.String)
	 */
	@Override
	public ArrayList<Date> getPatientStudyDates(String patientID) {
		// Null, not an empty list of dates.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#getImagePatientFromPatientID(java.lang.String)
	 */
	@Override
	public int getImagePatientFromPatientID(String queryString) {
		// Returns 0 for any query string, including null.
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.DCMViewSource#storePatientImageInfo(java.lang.String, java.lang.String, java.sql.Date, java.lang.String, java.sql.Date, java.lang.String, java.sql.Timestamp, java.lang.String, int)
	 */
	@Override
	public boolean storePatientImageInfo(String patientID, String patientName,
			java.sql.Date birthDate, String patientSex, java.sql.Date studyDate,
			String studyDescription, Timestamp timeStamp,
			String seriesDescription, int imageNumber) {
		// All nine arguments, null dates included, are discarded and nothing is kept.
		return false;
	}

}
