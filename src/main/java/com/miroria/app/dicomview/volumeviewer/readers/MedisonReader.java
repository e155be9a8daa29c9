/*
 * Scans a file as consecutive little-endian 16-bit values and, for each distinct value, records
 * the byte offsets where it occurs. main builds a map from value to an IntegerList of offsets
 * using readLittleEndianShort, then walks the map and prints the gaps between successive offsets
 * only for values seen exactly 0xE0 times. Both the file path and the printed labels come from the
 * strings table.
 */
package com.miroria.app.dicomview.volumeviewer.readers;

import com.miroria.app.dicomview.volumeviewer.Volume;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

public class MedisonReader extends Volume {
	/**
	 * Prints, for every 16-bit value that occurs 0xE0 times in the file,
	 * the distances between its successive offsets.
	 */
	public static void main(String[] args) throws Exception {
		boolean k = VolReader.flowFlag;
		// The file to scan is named by strings[1]; args is not read.
		File i = new File(strings[1]);

		BufferedInputStream in = new BufferedInputStream(new FileInputStream(i));

		HashMap<Integer, IntegerList> offsets = new HashMap<Integer, IntegerList>();
		IntegerList o;

		long offset = 0;
		long end = i.length();
		// slen serves twice: as the exact occurrence count that selects a value for printing, and
		// as the number of offsets whose gaps are printed.
		int slen = 0x00e0;

		// The second number is the file length divided by 224; for example, a 44800-byte file
		// prints 200.
		System.out.println(strings[0] + end
				+ strings[3] + end / slen);

		// The loop stops two bytes short of the end; a 10-byte file reads pairs at offsets 0, 2, 4
		// and 6 only.
		while (offset < (end - 2)) {
			Integer val = readLittleEndianShort(in);

			if (k) {
				break;
			}

			// The first occurrence of a value creates its list and later ones append to it, so
			// each list holds offsets in increasing order.
			if ((o = offsets.get(val)) == null) {
				o = new IntegerList();
				offsets.put(val, o);
			}

			o.addValue((int) offset);

			offset += 2;
		}

		/* now print them out */
		Set<Integer> keys = offsets.keySet();
		for (Integer k1 : keys) {
			Integer code = k1;
			o = offsets.get(code);
			if (k) {
				return;
			}
			if (o.values.size() == slen) {
				System.out.printf(strings[4], code);

				// 224 offsets give 223 gaps; offsets 0, 448, 896 print 448 and 448.
				for (int i2 = 0; i2 < (slen - 1); i2++) {
					System.out.printf(strings[2], o.values.get(i2 + 1) - o.values.get(i2));
				}
				System.out.println("");
			}
		}

		in.close();
	}

	private static int readLittleEndianInt(InputStream in) throws Exception {
		return in.read() | (in.read() << 8) | (in.read() << 16) | (in.read() << 24);
	}

	/**
	 * The low byte comes first, so bytes 0x34, 0x12 give 0x1234; past the end both reads return -1
	 * and the result is -1.
	 */
	private static int readLittleEndianShort(InputStream in) throws Exception {
		return in.read() | (in.read() << 8);
	}

	// Strings are stored XOR-masked with a five-character key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		// The mask cycles every five characters, so index 7 uses the same mask as index 2.
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 5) {
				case 0:
					mask = 31;
					break;
				case 1:
					mask = 39;
					break;
				case 2:
					mask = 107;
					break;
				case 3:
					mask = 84;
					break;
				default:
					mask = 14;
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
			decode("")
	};
}
