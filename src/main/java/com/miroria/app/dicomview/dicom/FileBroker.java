package com.miroria.app.dicomview.dicom;

import com.archimed.dicom.DDate;
import com.archimed.dicom.DicomObject;
import com.miroria.api.dicom.scu.QuerySCU;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.MiroriaLogger;
import com.miroria.api.utils.ErrorReport;
import com.miroria.app.dicomview.Broker;
import com.miroria.app.dicomview.DCMImage;
import com.miroria.app.dicomview.DCMViewSource;
import com.miroria.app.dicomview.PatientDate;
import com.miroria.app.dicomview.QueryData;
import com.miroria.app.dicomview.source.SQLSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

/**
 * A broker for a local file system.
 *
 */
public class FileBroker implements Broker {

	private static final String[] strings;

	static {
		// decodes the XOR-encoded string table
		String[] encoded = { "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int j = 0; j < encoded.length; j++) {
			char[] charArray = encoded[j].toCharArray();
			for (int i = 0; i < charArray.length; i++) {
				int key;
				switch (i % 5) {
				case 0:
					key = 75;
					break;
				case 1:
					key = 106;
					break;
				case 2:
					key = 82;
					break;
				case 3:
					key = 29;
					break;
				default:
					key = 109;
					break;
				}
				charArray[i] = (char) (charArray[i] ^ key);
			}
			strings[j] = (new String(charArray)).intern();
		}
		dateSymbols = new DateFormatSymbols(Locale.UK);
		source = new SQLSource();
	}

	private File imagePath;

	private static DateFormatSymbols dateSymbols;

	private static DCMViewSource source;

	FileBroker() {
		new QuerySCU();
		imagePath = AProperties.getPath(strings[8]);
	}

	FileBroker(DCMViewSource src) {
		this();
		source = src;
	}

	/**
	 * Retrieves the DicomObject of an image.
	 *
	 * @param tag
	 *            a DCMImage image tag
	 * @return a dicom object
	 * @throws Exception
	 *             e if I/0 errors occur
	 */
	@Override
	public DicomObject getImageDicomObject(DCMImage tag) throws Exception {
		DicomObject object = null;
		String key = tag.getSopInstance();
		String path = source.getImagePath(key);
		if (path != null) {
			DicomObject d = new DicomObject();
			File f = new File(imagePath, path);
			if (f.isFile()) {
				FileInputStream in = new FileInputStream(f);
				d.read(in);
				in.close();
				d.set(QuerySCU.MARKER_TAG, strings[4]);
				d.set(QuerySCU.IMAGE_PATH_TAG, f.getPath());
				object = d;
			} else
				throw new ImageNotFoundException(f.getAbsolutePath());
		} else
			throw new Exception(strings[5]);
		return object;
	}

	/**
	 * Given specific query data, fetches an array of DCMImages.
	 *
	 * @param data
	 *            the queryData
	 * @return an array of DCMImages, or null if none were found
	 */
	@Override
	public DCMImage[] getDCMImages(QueryData data) {
		ArrayList images = null;
		if (data instanceof PatientDate)
			images = source.getDCMImagesByPatientDate((PatientDate) data,
					imagePath, this);
		else {

			images = new ArrayList();
			int i = 0;
			do {
				if (i >= data.getSize())
					break;
				String key = (String) data.getItem(i);
				DCMImage img = source.getDicomImage(key, imagePath, this);
				if (img != null)
					images.add(img);
				i++;
			} while (true);

		}
		if (images == null || images.isEmpty())
			return null;
		DCMImage[] d = new DCMImage[images.size()];
		for (int i = 0; i < images.size(); i++) {
			d[i] = (DCMImage) images.get(i);
		}
		return d;
	}

	/**
	 * Tests whether the image directory is available.
	 *
	 * @return a Connection status
	 */
	@Override
	public Connection testAvailability() {
		if (imagePath == null)
			return Connection.REFUSED;
		if (!imagePath.isDirectory())
			return Connection.REFUSED;
		return Connection.OK;
	}

	/**
	 * Fetches patient dates.
	 *
	 * @param patientID
	 *            the patient identifier
	 * @return an array of pat ids dates, or null if none were found
	 */
	@Override
	public PatientDate[] getPatientDates(String patientID) {
		ArrayList dates = source.getPatientStudyDates(patientID);
		if (dates == null || dates.isEmpty())
			return null;
		PatientDate[] patientDates = new PatientDate[dates.size()];
		for (int i = 0; i < dates.size(); i++) {
			PatientDate pdate = new PatientDate(patientID,
					(Date) dates.get(i));
			patientDates[i] = pdate;
		}
		return patientDates;
	}

	/**
	 * Always reports that nothing has changed.
	 *
	 * @return false
	 */
	@Override
	public boolean hasChanged(String user) {
		boolean hasChanged = false;
		return hasChanged;
	}

	/**
	 * Stores an image in the broker's environment.
	 *
	 * @param d
	 *            the image object
	 * @param user
	 *            the user name
	 * @param type
	 *            the type of archive
	 * @return true if the image has been saved
	 */
	@Override
	public boolean store(DicomObject d, String user, int type) {
		boolean result = false;
		try {
			String path = buildImagePath(d);
			String sopInstance = d.getS(148);
			java.sql.Date studyDate = new java.sql.Date(QuerySCU.getDate(
					(DDate) d.get(64)).getTime());
			String patientID = d.getS(70);
			java.sql.Date birthDate = QuerySCU.getSQLDate((DDate) d
					.get(59));
			String birthName = d.getS(60);
			java.sql.Timestamp aquisitionTime = QuerySCU.getDateTime(d
					.get(1459));
			File imageFile = imagePath;
			if (imageFile != null && imageFile.isDirectory()) {
				File file = new File(imageFile, path);
				if (!isWithin(imageFile, file))
					throw new Exception("Image path lies outside the image directory: " + path);
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				d.write(out, true);
				out.close();
				result = source.storePatientImageInfo(user, sopInstance,
						studyDate, patientID, birthDate, birthName,
						aquisitionTime, path, type);
			} else
				MiroriaLogger.log(Level.SEVERE, strings[6]);
		} catch (Exception ex) {
			ErrorReport.process(ex, strings[7]);
		}
		return result;
	}

	public File getImagePath() {
		return imagePath;
	}

	private static boolean isWithin(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	public void setImagePath(File imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * Builds the path of an image file.
	 *
	 * @param d
	 *            the object
	 * @return the image desired image path
	 * @throws Exception
	 *             e
	 */
	private String buildImagePath(DicomObject d) throws Exception {
		String patientName = d.getS(148);
		Date date = QuerySCU.getDate((DDate) d.get(64));
		if (date == null) {
			date = new Date();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);

		String rootPath = d.getS(81);
		if (rootPath == null) {
			rootPath = com.miroria.api.setup.AProperties.get(strings[2],
					strings[1]);
		}
		String accession = d.getS(63);
		if (patientName == null || accession == null)
			throw new Exception(strings[0]);

		StringBuffer name = new StringBuffer(rootPath);
		name.append(File.separatorChar);
		name.append(c.get(Calendar.YEAR)).append(File.separatorChar).append(
				dateSymbols.getShortMonths()[c.get(Calendar.MONTH)]).append(
				File.separatorChar).append(patientName).append(File.separatorChar).append(accession)
				.append(strings[3]);

		return name.toString();
	}
}
