package com.miroria.api.dicom;

import com.archimed.dicom.DicomObject;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.ErrorReport;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Support for 4D volume images
 */
public class Image4D {

	/**
	 * Get the 4D type of a DICOM object: 2 if the private element
	 * (7FE1,1101) holds data, 4 if the element (200D,3301) holds data, 0 if
	 * no known type is found
	 */
	public static int get4dType(DicomObject dicomObj) {
		int nFrames = 0;

		boolean o_obfuscation = QueryInfo.skipChecks;
		if (!o_obfuscation) {
			Object obj = dicomObj.get_ge(0x0039, 0x0010);
			nFrames = obj instanceof String ? 1 : 0;
			if (!o_obfuscation)
				if (nFrames != 0) {
					nFrames = ((String) obj).equals(strings[0]) ? 1 : 0;
					if (!o_obfuscation)
						if (nFrames != 0) {
							return 1;
						} else {
							nFrames = dicomObj.getSize_ge(0x7FE1, 0x1101);
						}
				} else {
					nFrames = dicomObj.getSize_ge(0x7FE1, 0x1101);
				}
		}
		if (!o_obfuscation)
			if (nFrames > 0)
				return 2;
			else
				nFrames = dicomObj.getSize_ge(0x200D, 0x3301);
		if (!o_obfuscation)
			if (nFrames > 0) {
				return 4;
			} else {
				nFrames = 0;
			}
		return nFrames;
	}

	/**
	 * Open the volume data with the configured external viewer
	 */
	public static boolean openFile(MiroriaDicomImage inputFile) {
		inputFile.getPath();
		String exe = AProperties.getMachineProperty(strings[4], "");
		if (exe.length() == 0) {
			return false;
		}

		try {
			int image4DType = get4dType(inputFile.getDicomObject());
			switch (image4DType) {
			case 2: {
				// Load the volume data fully into memory
				byte[] image = (byte[]) inputFile.getDicomObject().get_ge(
						0x7FE1, 0x1101);

				// Write the image temporary to file system
				File f = File.createTempFile(strings[5],
						strings[7]);
				f.deleteOnExit();
				BufferedOutputStream out = new BufferedOutputStream(
						new FileOutputStream(f));
				out.write(image);
				out.close();

				// Get temp file path
				String path = f.getAbsolutePath();

				// Start the configured viewer
				Runtime.getRuntime().exec(exe + " " + path);
				return true;
			}
			}
		} catch (Exception ex) {
			ErrorReport.process(ex, strings[6]);
		}

		return false;
	}

	/**
	 * Get Default EXE name for the 4D Type
	 */
	public static String getDefaultExe(int type) {
		if (type == 1)
			return strings[3];
		if (type == 2)
			return strings[2];
		if (type == 3)
			return strings[1];

		return "";
	}

	// static constants
	private static final String[] strings;

	static {
		String aString = "f'an|an~afm&/ v7/g89`<+u8e7\"<gn*3s}/\\,*!%\"7\\<v=43g?>\\#^<3ns!.p4c96</>n";
		char[] chars = aString.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			char uchar = chars[i];
			switch(i % 5) {
			case 0:
				chars[i] = (char) (uchar ^ '(');
				break;
			case 1:
				chars[i] = (char) (uchar ^ 'c');
				break;
			case 2:
				chars[i] = (char) (uchar ^ '\u0005');
				break;
			case 3:
				chars[i] = (char) (uchar ^ '\f');
				break;
			case 4:
				chars[i] = (char) (uchar ^ 't');
				break;
			}
		}
		String arealString = new String(chars);
		String[] slist = arealString.split("(?<=\\G[^\\.]+)\\.");
		String[] temp = new String[slist.length];
		for (int i = 0; i < temp.length; i++) {
			temp[i] = slist[i].intern();
		}
		strings = temp;
	}

}
