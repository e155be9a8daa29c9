package com.miroria.app.dicomview.dicom;

import com.archimed.dicom.DicomException;
import com.archimed.dicom.DicomObject;
import com.miroria.api.dicom.QueryInfo;
import com.miroria.api.dicom.scu.QuerySCU;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.dicomview.Broker;
import com.miroria.app.dicomview.DCMImage;
import com.miroria.app.dicomview.DCMViewSource;
import com.miroria.app.dicomview.PatientDate;
import com.miroria.app.dicomview.source.SQLSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;

/**
 * 
 * A Dicom broker layer that interogates an SQL database to get DICOM data.
 **/
public class MiroriaBroker extends DicomBroker
{
	private static DCMViewSource viewSource;
	private boolean changed = true;
	
	private static final String[] strings;
	
	public MiroriaBroker()
	{
		super();
	}
	
	static
	{
		strings = new String[]{decode(""),
				decode(""),
				decode(""),
				decode("")};
				
		viewSource = new SQLSource();
	}
	
	/**
	 * Reverses the XOR masking applied to the stored strings.
	 */
	private static String decode(String masked)
	{
		char[] chars = masked.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 21;
					break;
				case 1:
					key = 52;
					break;
				case 2:
					key = 10;
					break;
				case 3:
					key = 127;
					break;
				default:
					key = 58;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
    /**
     * Creates a new instance of MiroriaBroker
     * @param viewSource Class that implements the DCMViewSource Interface
     */
   
	MiroriaBroker(DCMViewSource viewSource)
	{
		MiroriaBroker.viewSource = viewSource;
	}
	
	public Broker.Connection testAvailability()
	{
		return Broker.Connection.OK;
	}
	
   /**
     * Return a list of all patient dates that get the specified DCM Images from SQL or Sources
     * @param patientID Patient Id 
     * @return Array of PatientDate objects representing all available patient dates for this patient, or null if there are no images
     */
	public PatientDate[] getPatientDates(String patientID)
	{
		queryResults = getImageInfos(patientID);
		ArrayList<Date> dates = new ArrayList<Date>();
		
		if(queryResults.size() != 0)
		{
			for(QueryInfo qInfo : queryResults)
			{
				int i = 0;
				for(; i < dates.size(); i++) {
					if(datesMatch(dates.get(i), qInfo.getStudyDate()))
						break;
				}
				if(i == dates.size())
					dates.add(qInfo.getStudyDate());
			}
			PatientDate[] retVal = new PatientDate[dates.size()];
			int dateCount = 0;
			for(Date date : dates) 
			{
				retVal[dateCount++] = new PatientDate(patientID, date);
			}
			Arrays.sort(retVal);
			return retVal;
		}
		return null;
	}
	
   /**
     * Checks whether new images are available for the given patient
     * @param patientID Patient Id 
     * @return true if images were found that are not yet known
     */
	public boolean hasChanged(String patientID)
	{
		boolean _hasChanged = false;
		if(queryResults == null)
		{
			getPatientDates(patientID);
			_hasChanged = true;
			this.changed = _hasChanged;
			return _hasChanged;
		}
		ArrayList<QueryInfo> newImageList = getImageInfos(patientID);
		int newImageCount = newImageList.size();
		if(newImageCount > 0) {
			for(QueryInfo info : newImageList) {
				if(queryResults.contains(info) == false) {
					// The stored flag is left untouched here
					return true;
				}
			}
			this.changed = _hasChanged;
			return _hasChanged;
		}
		if(this.changed) {
			File folderToWatch = AProperties.getPath(strings[3]);
			if(folderToWatch == null) {
				MiroriaLogger.log(Level.SEVERE, strings[2]);
				this.changed = _hasChanged;
				return _hasChanged;
			}
			if(!folderToWatch.isDirectory())
				MiroriaLogger.log(Level.SEVERE, strings[2]);
		}
		this.changed = _hasChanged;
		return _hasChanged;
	}
	
   /**
     * Returns the actual DICOM Object for the given image
     * @param image The image whose data needs to be retrieved
     * @return The DICOM Object for the image
     */
	
	/**
	 * Since SOP Instance UID is a unique ID for each image
	 * Find the QueryInfo Object
	 * If it has an image path, get the file from path in hard disk
	 */
	public DicomObject getImageDicomObject(DCMImage image) throws IOException, DicomException {
		try {
			DicomObject dcmObject = null;
			if (queryResults != null) 
			{
				ArrayList<QueryInfo> newList = queryResults;
				for(QueryInfo qInfo : newList)
				{
					if(qInfo.getSOPInstanceUID().equals(image.getSopInstance()))
					{
						if (qInfo.getImagePath() != null && qInfo.getImagePath().length() > 0)
						{
							String path = qInfo.getImagePath();
							File file = new File(path);
							if (file.isFile())
							{
								FileInputStream fis = new FileInputStream(file);
								DicomObject newDcm = new DicomObject();
								// Read from the file onto the DicomObject
								newDcm.read(fis);
								
								newDcm.set(QuerySCU.MARKER_TAG, strings[0]);
								newDcm.set(QuerySCU.IMAGE_PATH_TAG, qInfo.getImagePath());
								fis.close();
								return newDcm;
							}
							else
								throw new ImageNotFoundException(file.getAbsolutePath());
						}
					}
				}
				return null;
			}
			String path = viewSource.getImagePath(image.getSopInstance());
			QueryInfo.ArchivedFile af = null;
			FileInputStream fis = null;
			if (path == null || path.length() <= 0)
				return dcmObject;
			af = QueryInfo.getAdjustedImagePath(path);
			if (af.getImagePath() != null) {
				if (af.isVerified())
				{
					fis = new FileInputStream(af.getImagePath());
					DicomObject newDcm = new DicomObject();
					// Read from the file onto the DicomObject
					newDcm.read(fis);
					fis.close();
					return newDcm;   
				}            
			}
			return dcmObject;
		} catch (FileNotFoundException e) {
			DicomObject retVal = super.getImageDicomObject(image);
			if (retVal == null) {
				throw e;
			}
			return retVal;
		} catch (Exception ex) {
			ErrorReport.process(ex, strings[1]);
			return null;
		}
	}
		
    /**
     * Return a list of QueryInfo objects for the given patient
     * @param patientID PatientID
     * @return ArrayList of QueryInfo objects representing all images for this patient
     */
	ArrayList<QueryInfo> getImageInfos(String patientID)
	{
		return viewSource.getImageInfo(patientID);
	}
}
