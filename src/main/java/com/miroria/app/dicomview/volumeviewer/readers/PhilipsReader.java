/*
 * Builds a volume from a DicomObject whose private group 0x200D carries the geometry, spacing and
 * pixel data. The version string decides the path: one version takes the whole data block from
 * element 0x300B and returns at once. Another version walks sequence 0x3016 to the first item
 * whose nested 0x3020 object has non-empty 0x300E data. It then unpacks that buffer's padded
 * frames into a tightly packed data array. Any other version is rejected with an exception.
 */
package com.miroria.app.dicomview.volumeviewer.readers;

import com.archimed.dicom.DicomObject;
import com.miroria.api.utils.AResource;
import com.miroria.app.dicomview.volumeviewer.Volume;

/**
 * Reads Philips 3D images
 */
public class PhilipsReader extends Volume {
	public PhilipsReader(DicomObject dcmObj) throws Exception {
		boolean k = VolReader.flowFlag;

		// Patient fields and scan date are read with plain integer tags into inherited Volume
		// fields.
		patId = dcmObj.getS(0x94);
		patName = dcmObj.getS(0x93);
		patDOB = dcmObj.getS(0x96);
		scanDate = dcmObj.getS(0x40);

		String philipsVersion = dcmObj.getS_ge(0x200D, 0x2005);

		if (philipsVersion == null && !k) {
			throw new Exception(strings[0]);
		}

		// The three values of element 0x3301 give cols, rows and slices in that order; a missing
		// or non-numeric value makes parseInt throw.
		cols = Integer.parseInt(k ? philipsVersion : dcmObj.getS_ge(0x200D, 0x3301, 0));
		rows = Integer.parseInt(dcmObj.getS_ge(0x200D, 0x3301, 1));
		slices = Integer.parseInt(dcmObj.getS_ge(0x200D, 0x3301, 2));

		// Spacing per axis comes from indices 0 to 2 of element 0x3303.
		sliceThicknessX = Float.parseFloat(dcmObj.getS_ge(0x200D, 0x3303, 0));
		sliceThicknessY = Float.parseFloat(dcmObj.getS_ge(0x200D, 0x3303, 1));
		sliceThicknessZ = Float.parseFloat(dcmObj.getS_ge(0x200D, 0x3303, 2));

		int i = 0;

		if (!k) {
			// For this version the block is taken as-is and frames and frameTime are left
			// untouched.
			if (philipsVersion.equals(strings[1])) {
				data = (byte[]) dcmObj.get_ge(0x200D, 0x300B);

				if (!k) {
					return;
				}
				AResource.toggleFlag = !AResource.toggleFlag;
			}
			if (!philipsVersion.equals(strings[2])) {
				throw new Exception(strings[0]);
			}
		} else if (philipsVersion.equals(strings[1])) {
			i = 1;
		}

		// Items whose nested object has no 0x300E data are skipped; if none qualifies, nothing is
		// assigned to data.
		while (i < dcmObj.getSize_ge(0x200D, 0x3016)) {
			DicomObject fragDcmObj = (DicomObject) ((DicomObject) dcmObj.get_ge(0x200D, 0x3016, i)).get_ge(0x200D, 0x3020);

			if (k) {
				return;
			}
			if (fragDcmObj.getSize_ge(0x200D, 0x300E) > 0) {
				frames = fragDcmObj.getI_ge(0x200D, 0x3010);

				byte[] fullData = (byte[]) fragDcmObj.get_ge(0x200D, 0x300E);

				// The products are computed in long, and one frame's volume must fit in
				// fullData.length / frames, which keeps every arraycopy below inside fullData.
				if (cols <= 0 || rows <= 0 || slices <= 0 || frames <= 0
						|| (long) cols * rows > fullData.length
						|| (long) cols * rows * slices > fullData.length / frames) {
					throw new Exception(strings[0]);
				}

				data = new byte[cols * rows * slices * frames];

				// frames in the buffer are separated by padding; copy them packed
				int bufoff = (fullData.length - data.length) / frames;
				int dlen = cols * rows * slices;

				for (int j = 0; j < frames; j++) {
					System.arraycopy(fullData, j * (dlen + bufoff), data, j * dlen, dlen);
				}

				// The frame time is fixed at 20 for this format rather than read from the object.
				frameTime = 20;
				return;
			}

			i++;
		}

		if (k) {
			throw new Exception(strings[0]);
		}
	}

	// Strings are stored XOR-masked with a five-character key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 43;
					break;
				case 1:
					mask = 76;
					break;
				case 2:
					mask = 127;
					break;
				case 3:
					mask = 72;
					break;
				default:
					mask = 43;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}

	private static final String[] strings = new String[]{
			decode(""),
			decode(""),
			decode("")
	};
}
