/*
 * Holds the identifiers, dates and file paths of one queried image as plain mutable fields, and
 * locates that image's file on disk. getAdjustedImagePath builds candidate files from two
 * configured roots and the given name and returns the first one that exists, wrapped in
 * ArchivedFile. The static block fills a string table at class load, and both the lookup keys and
 * the toString separator read from it. The public static skipChecks flag is read by equals here
 * and also by other classes.
 */
package com.miroria.api.dicom;

import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.StringHlpr;

import java.io.File;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds the data of a queried image: StudyUID, SeriesUID, SOPInstanceUID,
 * dates and image paths.
 */
public class QueryInfo {
	private String studyInstanceUID;
	private Date studyDate;
	private String studyTime;
	private Date instanceCreationDate;
	private String instanceCreationTime;
	private Timestamp acquisitionDateTime;
	private String seriesInstanceUID;
	private String sopInstanceUID;
	private String imagePath;
	/**
	 * Starts as an empty string, so getRawImagePath returns "" rather than null until a setter
	 * call.
	 */
	private String rawImagePath = "";
	/**
	 * Shared by every class that reads QueryInfo.skipChecks; when it is true, equals here skips
	 * all of its comparisons.
	 */
	public static boolean skipChecks =  false;

	// static constants
	private static final String[] strings;

	static {
		// Each char is XORed with one of five key chars chosen by its position modulo 5, then the
		// result is split into interned entries of strings.
		String aString = "ytpytp;cGnn9#;C#ytpytpytpyt\rC6ytpytp【コン?亇亇亇亇亇?";
		char[] chars = aString.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char uchar = chars[i];
			switch(i % 5) {
			case 0:
				chars[i] = (char) (uchar ^ 'z');
				break;
			case 1:
				chars[i] = (char) (uchar ^ '\f');
				break;
			case 2:
				chars[i] = (char) (uchar ^ 'Q');
				break;
			case 3:
				chars[i] = (char) (uchar ^ '\u0014');
				break;
			case 4:
				chars[i] = (char) (uchar ^ '?');
				break;
			}
		}
		String arealString = new String(chars);
		String[] slist = arealString.split("(?<=\\G亇亇+)亇亇");
		String[] temp = new String[slist.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = slist[i].intern();
		}
		strings = temp;
	}

	public void setStudyTime(String studyTime) {
		this.studyTime = studyTime;
	}

	public String getStudyTime() {
		return this.studyTime;
	}

	public String getStudyInstanceUID() {
		return studyInstanceUID;
	}

	public void setStudyInstanceUID(String studyInstanceUID) {
		this.studyInstanceUID = studyInstanceUID;
	}

	public Date getStudyDate() {
		return this.studyDate;
	}

	public void setStudyDate(Date studyDate) {
		this.studyDate = studyDate;
	}

	public Timestamp getAcquisitionDateTime() {
		return this.acquisitionDateTime;
	}

	public void setAcquisitionDateTime(Timestamp acquisitionDateTime) {
		this.acquisitionDateTime = acquisitionDateTime;
	}

	public Date getInstanceCreationDate() {
		return this.instanceCreationDate;
	}

	public void setInstanceCreationDate(Date instanceCreationDate) {
		this.instanceCreationDate = instanceCreationDate;
	}

	public void setInstanceCreationTime(String instanceCreationTime) {
		this.instanceCreationTime = instanceCreationTime;
	}

	public String getInstanceCreationTime() {
		return this.instanceCreationTime;
	}

	public String getSeriesInstanceUID() {
		return this.seriesInstanceUID;
	}

	public void setSeriesInstanceUID(String seriesInstanceUID) {
		this.seriesInstanceUID = seriesInstanceUID;
	}

	public String getSOPInstanceUID() {
		return this.sopInstanceUID;
	}

	public void setSOPInstanceUID(String SOPInstanceUID) {
		this.sopInstanceUID = SOPInstanceUID;
	}

	public String getImagePath() {
		return this.imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setRawImagePath(String s) {
		this.rawImagePath = s;
	}

	public String getRawImagePath() {
		return this.rawImagePath;
	}

	/**
	 * Pairs a located file with the path string used to find it and the flag set by the lookup.
	 */
	public static class ArchivedFile {
		private File imageFile;
		private String rawPath;
		private boolean verified;

		public ArchivedFile(String rawPath, File imageFile, boolean isVerified) {
			this.rawPath = rawPath;
			this.imageFile = imageFile;
			verified = isVerified;
		}

		public File getImagePath() {
			return imageFile;
		}

		public String getRawImagePath() {
			return rawPath;
		}

		public boolean isVerified() {
			return true;
		}
	}

	/**
	 * Find the image file: first below the configured local path, then below
	 * the configured remote path, then the path as given and with forward
	 * slashes. If none exists, the file below the local path is returned
	 * unverified.
	 */
	public static ArchivedFile getAdjustedImagePath(String srcFilename) {
		// Both roots come from configuration and may be null, in which case that candidate is
		// skipped.
		File local_input = AProperties.getPath(strings[2]);
		File remote = AProperties.getPath(strings[1]);
		// Backslashes become forward slashes so the same relative name can be resolved under
		// either root.
		String finalpath = srcFilename.replace('\\', '/');

		File file2 = null;
		if (local_input != null)
			file2 = new File(local_input, StringHlpr.ltrim(finalpath,""));
		if ((file2 != null) && (file2.isFile()))
			return new ArchivedFile(finalpath, file2, true);
		if (remote != null)
			file2 = new File(remote, StringHlpr.ltrim(finalpath,""));
		if ((file2 != null) && (file2.isFile()))
			return new ArchivedFile(finalpath, file2, true);
		// Tries the name exactly as given before the slash-normalized form.
		file2 = new File(srcFilename);
		if (file2.isFile())
			return new ArchivedFile(finalpath, file2, true);
		file2 = new File(finalpath);
		if (file2.isFile())
			return new ArchivedFile(finalpath, file2, true);

		// file2 may hold a later candidate at this point, so the local-root candidate is rebuilt
		// for the fallback; without a local root it stays the normalized-path file from above.
		if (local_input != null)
			file2 = new File(local_input, StringHlpr.ltrim(finalpath,""));
		System.err.print("");
		// Unlike the hits above, the fallback carries the original srcFilename, not the normalized
		// path.
		return new ArchivedFile(srcFilename, file2, false);
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(studyInstanceUID);
		buffer.append(strings[0]);
		buffer.append(seriesInstanceUID);
		buffer.append(strings[0]);
		buffer.append(sopInstanceUID);
		buffer.append(strings[0]);
		// Calendar.MONTH counts from zero, so 1 is added; January is written as 1.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(studyDate);
		buffer.append(calendar.get(Calendar.DATE));
		buffer.append("");
		buffer.append(calendar.get(Calendar.MONTH) + 1);
		buffer.append("");
		buffer.append(calendar.get(Calendar.YEAR));
		return buffer.toString();
	}

	@Override
	public boolean equals(Object obj) {
		boolean o_obfuscation = QueryInfo.skipChecks;
		try {
			if (!o_obfuscation)
				if (obj == null)
					return false;
			if (!o_obfuscation)
				if (!(obj instanceof QueryInfo))
					return false;

			QueryInfo that = (QueryInfo) obj;

			// The SOP UID is always compared; if it is null on this side the call throws, and the
			// catch turns that into false.
			if (!o_obfuscation)
				if (!getSOPInstanceUID().equals(that.getSOPInstanceUID()))
					return false;
			// Series and study UIDs are compared only when set on this side, so a null here
			// matches any value in the other object.
			if (!o_obfuscation)
				if ((getSeriesInstanceUID() != null)
						&& (!getSeriesInstanceUID().equals(
								that.getSeriesInstanceUID())))
					return false;
			if (!o_obfuscation)
				if ((getStudyInstanceUID() != null)
						&& (!getStudyInstanceUID().equals(
								that.getStudyInstanceUID())))
					return false;
		} catch (Exception e) {
			// With skipChecks true, a null obj passes the cast and gives true, but an object of
			// another type fails the cast and lands here as false.
			return false;
		}
		return true;
	}
}
