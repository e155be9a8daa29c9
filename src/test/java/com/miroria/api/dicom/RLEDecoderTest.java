/*
 * Builds a two-segment RLE frame by hand and checks the bytes RLEDecoder gives. The header is 16
 * little-endian ints (64 bytes): a segment count, then the offset of each segment, with unused
 * slots left zero. Each segment is a run of control bytes followed by data. With a 4 by 2
 * dimension each segment decodes to 8 bytes, and the two are expected back to back, 16 bytes in
 * all.
 */
package com.miroria.api.dicom;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class RLEDecoderTest {

    /**
     * Writes the int low byte first; ByteArrayOutputStream.write keeps only the low 8 bits, so
     * each shift picks one byte.
     */
    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    @Test
    public void decodesLiteralAndReplicateRunsOfEachSegment() throws Exception {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        writeInt(frame, 2);                  // two segments
        writeInt(frame, 64);                 // first at the end of the header
        writeInt(frame, 72);                 // second after one byte of padding
        // Slots 2 to 14 are zero, which fills the header to 16 ints so that segment data starts at
        // byte 64.
        for (int i = 2; i < 15; i++)
            writeInt(frame, 0);
        // A control byte n of 0 or more copies the next n + 1 bytes, so 3 copies 4. A negative n
        // repeats the next byte 1 - n times: -3 gives 4 copies and -7 gives 8. Segment one takes
        // bytes 64 to 70, the padding byte is 71, and segment two starts at 72, as the header
        // says.
        frame.write(new byte[] {3, 1, 2, 3, 4});      // literal run of 4
        frame.write(new byte[] {(byte) -3, 9});       // 9 repeated 4 times
        frame.write(0);                                // padding
        frame.write(new byte[] {(byte) -7, 5});       // 5 repeated 8 times

        RLEDecoder decoder = new RLEDecoder();
        // Width 4 by height 2, or 8 bytes per segment, which the two runs of each segment fill
        // exactly.
        decoder.setDimension(4, 2);
        byte[] pixels = decoder.read(new ByteArrayInputStream(frame.toByteArray()));

        assertArrayEquals(new byte[] {1, 2, 3, 4, 9, 9, 9, 9, 5, 5, 5, 5, 5, 5, 5, 5}, pixels);
    }
}
