/*
 * Decodes RLE-compressed image data: a 64-byte header of little-endian ints gives the segment
 * count and up to 15 segment offsets, and each segment then expands to one pixelCount-sized plane.
 * setDimension must be called before read, because pixelCount is 0 until then and every plane
 * would be empty. bytesRead tracks the stream position from the start of the header, and read uses
 * it to skip forward to each segment's offset.
 */
package com.miroria.app.dicomview.utils;

import java.io.IOException;
import java.io.InputStream;

public class RLEDecoder {
	int width = 0;
	int height = 0;
	/**
	 * Evaluates to 0 at construction, because width and height are still 0.
	 */
	int pixelCount = width * height;

	int segmentCount;
	int[] segmentOffsets;
	int bytesRead;

	public void setDimension(int width, int height) {
		this.width = width;
		this.height = height;
		pixelCount = width * height;
	}

	// The header is 64 bytes: the segment count followed by 15 segment offsets.
	public void processHeader(InputStream inputStream) throws IOException {
		segmentCount = readLittleEndianInt(inputStream);
		segmentOffsets = new int[15];

		int i = 0;
		do {
            segmentOffsets[i] = readLittleEndianInt(inputStream);
            i++;
		} while (i < 15);

		// The header is 4 bytes for the count plus 15 × 4 bytes for the offsets.
		bytesRead = 64;

		// The count is checked only after all offsets are read. A truncated header makes
		// readLittleEndianInt add up -1 values, so the count is negative and is rejected here.
		if (segmentCount < 0 || segmentCount > segmentOffsets.length)
			throw new IOException("Invalid RLE segment count: " + segmentCount);
	}

	public byte[] decodeBytes(InputStream inputStream) throws IOException {
		byte[] destination = new byte[pixelCount];

		int i = 0; // bytes written to destination
		int j; // control byte
		int k; // count

		byte b1; // repeat
		while (i < pixelCount) {
			// The control byte is read as a signed value. At end of stream read() returns -1,
			// which takes the repeat branch, so the loop still ends with the rest of the plane
			// filled with 0xFF.
			j = (byte) inputStream.read();
			bytesRead++;
			if (j >= 0 && j <= 127) {
				// literal run of j + 1 bytes
				for (k = 0; k < j + 1; k++) {
					if (i >= pixelCount) break;
					destination[i++] = (byte) inputStream.read();
					bytesRead++;
				}
			} else
				if (j <= -1 && j >= -127) {
					// next byte repeated -j + 1 times; -128 is skipped
					b1 = (byte) inputStream.read();
					bytesRead++;
					for (k = 0; k < -(j) + 1; k++) {
						if (i >= pixelCount) break;
						destination[i++] = b1;
					}
				}
		}
		return (destination);
	}

	public byte[] read(InputStream inputStream) throws IOException {
		processHeader(inputStream);

		int offset = 0; // Outputstream offset in image
		// The size is computed in long so that it cannot overflow int, for example 512 × 512 × 3 =
		// 786432 bytes. Planes are stored one after another rather than interleaved.
		long resultSize = (long) pixelCount * segmentCount;
		if (pixelCount < 0 || resultSize > Integer.MAX_VALUE)
			throw new IOException("Invalid RLE image size");
		byte[] result = new byte[(int) resultSize]; // result array

		for (int i = 0; i < segmentCount; i++) {
			// The stream only moves forward: if bytesRead is already past an offset, decoding
			// continues from the current position.
			if (bytesRead < segmentOffsets[i]) {
				inputStream.skip(segmentOffsets[i] - bytesRead);
				bytesRead = segmentOffsets[i];
			}
			System.arraycopy(decodeBytes(inputStream), 0, result, offset, pixelCount);
			offset += pixelCount;
		}
		return (result);
	}

	static int readLittleEndianInt(InputStream inputStream) throws IOException {
		// Bytes are assembled lowest first, so 03 00 00 00 reads as 3.
		return (inputStream.read()
			+ (inputStream.read() << 8)
			+ (inputStream.read() << 16)
			+ (inputStream.read() << 24));
	}
}
