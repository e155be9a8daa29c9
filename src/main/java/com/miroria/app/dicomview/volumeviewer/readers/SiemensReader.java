/*
 * Reads a raw volume whose geometry sits in a sibling text header named after the data file plus
 * the suffix in strings[0]. isSiemensVolume only tests that this header exists. The constructor
 * parses the header's key=value lines into patient fields, dimensions and spacing, then checks the
 * dimensions. It then reads cols*rows*slices bytes from the start of the data file into data, one
 * byte per voxel.
 */
package com.miroria.app.dicomview.volumeviewer.readers;

import com.miroria.app.dicomview.volumeviewer.Volume;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;

public class SiemensReader extends Volume {
	public static boolean isSiemensVolume(File f) {
		File directory = f.getParentFile();
		String fileName = f.getName();

		// With no parent directory, File(null, name) resolves the header name against the working
		// directory.
		String hdrFName = fileName + strings[0];

		return (new File(directory, hdrFName).exists());
	}

	public SiemensReader(File f) throws Exception {
		boolean k = VolReader.flowFlag;

		String line;

		// find the right file
		File directory = f.getParentFile();
		String fileName = f.getName();

		String hdrFName = fileName + strings[0];

		File hivol = new File(directory, hdrFName);
		BufferedReader in = new BufferedReader(new FileReader(hivol));

		while (true) {
			line = in.readLine();

			if (line == null) {
				if (k) {
					continue;
				}
				break;
			}

			// The line is split at the first '=', so a value may itself contain '='; lines without
			// one are skipped.
			int index = line.indexOf('=');

			if (index < 0 && !k) {
				continue;
			}

			// Keys are compared exactly, so case and surrounding spaces matter.
			String key = line.substring(0, index);
			String value = line.substring(index + 1);

			if (k) {
				if (key.equals(strings[9])) {
					sliceThicknessZ = Float.parseFloat(value);
				}
				break;
			}

			// Unknown keys are ignored, and a key that appears twice keeps its last value.
			if (key.equals(strings[9])) {
				patId = value;
			} else if (key.equals(strings[6])) {
				patName = value;
			} else if (key.equals(strings[2])) {
				scanDate = value;
			} else if (key.equals(strings[7])) {
				cols = Integer.parseInt(value);
			} else if (key.equals(strings[4])) {
				rows = Integer.parseInt(value);
			} else if (key.equals(strings[3])) {
				slices = Integer.parseInt(value);
			} else if (key.equals(strings[8])) {
				sliceThicknessX = Float.parseFloat(value);
			} else if (key.equals(strings[5])) {
				sliceThicknessY = Float.parseFloat(value);
			} else if (key.equals(strings[1])) {
				sliceThicknessZ = Float.parseFloat(value);
			}
		}

		in.close();

		// A zero dimension, for example from a header line missing or set to 0, rejects the volume
		// before any data is read.
		if (cols == 0 || (!k && (rows == 0 || slices == 0))) {
			throw new Exception(strings[10]);
		}

		// The long products catch overflow before the int-sized allocation; 2048 × 2048 × 1024
		// equals 2^32 and is rejected.
		if (cols < 0 || rows < 0 || slices < 0
				|| (long) cols * rows > Integer.MAX_VALUE
				|| (long) cols * rows * slices > Integer.MAX_VALUE) {
			throw new Exception(strings[10]);
		}

		BufferedInputStream is = new BufferedInputStream(new FileInputStream(f));

		// The array size, and so the number of bytes requested, comes from the header rather than
		// the data file's length.
		data = new byte[cols * rows * slices];

		is.read(data);
		is.close();
	}

	// Strings are stored XOR-masked with a five-character key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		// The mask repeats every five characters, so index 6 uses the same mask as index 1.
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 85;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 127;
					break;
				case 3:
					mask = 27;
					break;
				default:
					mask = 66;
					break;
			}
			chars[index] = (char) (chars[index] ^ mask);
		}
		return new String(chars).intern();
	}

	private static final String[] strings = new String[]{
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode(""),
			decode("")
	};
}
