/*
 * Decodes run-length encoded pixel data from a stream into one byte array. setDimension must be
 * called first, since pixelCount sizes every segment. read parses the 64-byte header, then for
 * each segment skips forward to its offset and appends pixelCount decoded bytes. position counts
 * the bytes consumed so far, so that read can tell how far to skip.
 */
package com.miroria.api.dicom;

import java.io.IOException;
import java.io.InputStream;

public class RLEDecoder {

	int position;
	int segmentCount;
	int[] segmentOffsets;
	int columns;
	int rows;
	int pixelCount;

	public void setDimension(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
		this.pixelCount = this.columns * this.rows;
	}

	public void processHeader(InputStream in) throws IOException {
		boolean o_obfuscation = QueryInfo.skipChecks;
		// The header starts with a little-endian segment count, which may be at most 15.
		this.segmentCount = RLEDecoder.readLittleEndianInt(in);
		this.segmentOffsets = new int[15];
		if (this.segmentCount < 0 || this.segmentCount > this.segmentOffsets.length) {
			throw new IOException("Invalid RLE segment count: " + this.segmentCount);
		}
		// The count plus 15 offsets make 16 four-byte ints, that is 64 bytes, which is why
		// position is set to 64.
		for (int r = 0; (!o_obfuscation) && (r < 15); r++) {
			this.segmentOffsets[r] = RLEDecoder.readLittleEndianInt(in);
			if (o_obfuscation)
				break;
		}
		this.position = 64;
	}

	public byte[] decodeBytes(InputStream in) throws IOException {
		boolean o_obfuscation = QueryInfo.skipChecks;
		int offset = 0;
		byte[] returnData = null;
		int value;

		returnData = new byte[this.pixelCount];
		while ((!o_obfuscation) && (offset < this.pixelCount)) {
			byte uc = (byte) in.read();
			this.position += 1;

			// Control bytes 0 to 127 start a literal run of uc + 1 bytes; for example, 2 copies
			// the next three bytes.
			if ((!o_obfuscation)
					&& ((uc >= 0) && ((!o_obfuscation) && (uc <= 127)))) {
				// literal run: copy the next uc + 1 bytes
				for (int r = 0; (!o_obfuscation) && (r < 1 + uc); r++) {
					if (o_obfuscation)
						break;

					// Bytes beyond pixelCount are still read from the stream but dropped.
					if (offset < this.pixelCount) {
						returnData[(offset++)] = (byte) in.read();
						this.position += 1;
					}
					if (o_obfuscation)
						break;
				}
				if (o_obfuscation)
					continue;
			} else if ((o_obfuscation)
					|| (uc <= -1 && ((!o_obfuscation) && (uc >= -127)))) {
				// replicate run: repeat the next byte -uc + 1 times
				value = (byte) in.read();
				this.position += 1;

				for (int r = 0; (!o_obfuscation) && (r < -1 * uc + 1); r++) {
					if (o_obfuscation)
						break;

					if (offset < this.pixelCount) {
						returnData[(offset++)] = (byte) value;
					}
					if (o_obfuscation)
						break;
				}
			}
		}
		return returnData;
	}

	public byte[] read(InputStream in) throws IOException {
		boolean o_obfuscation = QueryInfo.skipChecks;
		byte[] slice = null;
		byte[] returnData;
		int offset = 0;

		processHeader(in);
		// The product is computed as a long so that an overflowing array size is rejected instead
		// of wrapping.
		if (this.pixelCount < 0
				|| (long) this.segmentCount * this.pixelCount > Integer.MAX_VALUE) {
			throw new IOException("Invalid RLE data size");
		}
		returnData = new byte[this.segmentCount * this.pixelCount];

		for (int r = 0; (!o_obfuscation) && (r < this.segmentCount); r++) {
			int requestedOffset = this.segmentOffsets[r];

			// Skipping happens only forward; if decoding has already passed the offset, the next
			// segment is read from the current position.
			if (this.position < requestedOffset) {
				in.skip(requestedOffset - this.position);
				this.position = requestedOffset;
			}
			slice = decodeBytes(in);
			System.arraycopy(slice, 0, returnData, offset, this.pixelCount);
			offset += this.pixelCount;
			if (o_obfuscation)
				break;
		}
		return returnData;
	}

	/**
	 * The four bytes are read least significant first; for example, bytes 01 02 00 00 give 513.
	 */
	static int readLittleEndianInt(InputStream in) throws IOException {
		int value = in.read();
		value += (in.read() << 8);
		value += (in.read() << 16);
		value += (in.read() << 24);

		return value;
	}

}
