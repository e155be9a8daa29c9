/*
 * Fills a volume from a DicomObject, taking frames, a version string and geometry from private
 * group 0x39 and the dimensions and pixel bytes from plain tags. Only when the version matches sv,
 * ignoring case, does it derive an isotropic spacing, start and end angles for rows and slices in
 * radians, and two offsets in voxel units. The getters return these values afterwards. For any
 * other version the angle arrays stay null and both offsets stay 0.
 */
package com.miroria.app.dicomview.volumeviewer.readers;

import com.archimed.dicom.DicomObject;
import com.miroria.app.dicomview.volumeviewer.Volume;

public class SiemensDicomReader extends Volume {
	public SiemensDicomReader(DicomObject dcmObj) throws Exception {
		patId = dcmObj.getS(0x94);
		patName = dcmObj.getS(0x93);
		patDOB = dcmObj.getS(0x96);
		scanDate = dcmObj.getS(0x40);

		// The frame count comes from private element 0x39,0x1038.
		frames = dcmObj.getI_ge(0x39, 0x1038);

		cols = dcmObj.getI(0x1d3);
		rows = dcmObj.getI(0x1d2);
		slices = dcmObj.getI(0x1d0);

		//now for those siemens slice thicknesses

		String verstring = dcmObj.getS_ge(0x39, 0x1004);

		if (!VolReader.flowFlag)
		{
			if (verstring.equalsIgnoreCase(sv))
			{
				// One spacing is used for every axis: the absolute value of element 0x1023 divided
				// by cols, so 60 over 200 columns gives 0.3.
				sliceThicknessZ = sliceThicknessY = sliceThicknessX =
						(float) Math.abs(Double.parseDouble(dcmObj.getS_ge(0x39, 0x1023)) / cols);

				// get angle stuff
				rowAngles = new double[2];
				// Each pair holds a start angle and an end angle equal to start plus span,
				// converted from degrees; start -30 with span 60 gives -π/6 and π/6.
				rowAngles[0] = Double.parseDouble(dcmObj.getS_ge(0x39, 0x1024)) * Math.PI / 180.0;
				rowAngles[1] = Double.parseDouble(dcmObj.getS_ge(0x39, 0x1025)) * Math.PI / 180.0 + rowAngles[0];

				sliceAngles = new double[2];
				sliceAngles[0] = Double.parseDouble(dcmObj.getS_ge(0x39, 0x1006)) * Math.PI / 180.0;
				sliceAngles[1] = Double.parseDouble(dcmObj.getS_ge(0x39, 0x1007)) * Math.PI / 180.0 + sliceAngles[0];

				// Both offsets are divided by the spacing computed above, so this must follow that
				// step. rotOffset is then taken relative to sliceOffset.
				sliceOffset = (float) (Double.parseDouble(dcmObj.getS_ge(0x39, 0x1026)) / sliceThicknessX);
				rotOffset = (float) (Double.parseDouble(dcmObj.getS_ge(0x39, 0x1008)) / sliceThicknessX) - sliceOffset;
			}

			// The pixel bytes are taken from tag 0x04a0 whether or not the version matched.
			data = (byte[]) dcmObj.get(0x04a0);
		}
	}

	// Strings are stored XOR-masked with a five-character key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 1;
					break;
				case 1:
					mask = 64;
					break;
				case 2:
					mask = 15;
					break;
				case 3:
					mask = 37;
					break;
				default:
					mask = 126;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}

	private static final String sv = decode("");
	/**
	 * These fields stay null or 0 unless the version branch fills them.
	 */
	private double[] sliceAngles;
	private double[] rowAngles;
	private float sliceOffset;
	private float rotOffset;

	@Override
	public double[] getSliceAngles() {
		return sliceAngles;
	}

	@Override
	public double[] getRowAngles() {
		return rowAngles;
	}

	@Override
	public float getRotOffset() {
		return rotOffset;
	}

	@Override
	public float getSliceOffset() {
		return sliceOffset;
	}
}
