/*
 * Checks that the Acuson parser reads one record element whose value is a nested item holding a
 * code value, a code meaning and a numeric value, finds the tag mapping for that code pair, and
 * stores the last of several backslash-separated numbers under the mapped name.
 */
package com.miroria.api.mdata.acuson;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class AcusonParserTest {

    /**
     * Writes an 8-byte element header and then the value: group and element as little-endian
     * 16-bit numbers, then the length as a 32-bit little-endian number whose upper two bytes are
     * always zero. For example, group 0x0040 becomes bytes 0x40 0x00, and a 3-byte value gets the
     * length bytes 03 00 00 00.
     */
    private static void element(ByteArrayOutputStream out, int group, int elem, byte[] value) {
        out.write(new byte[] {(byte) group, (byte) (group >> 8), (byte) elem, (byte) (elem >> 8),
                (byte) value.length, (byte) (value.length >> 8), 0, 0}, 0, 8);
        out.write(value, 0, value.length);
    }

    @Test
    public void aMappedValueWithSeveralNumbersGivesItsLastNumber() throws Exception {
        ByteArrayOutputStream item = new ByteArrayOutputStream();
        element(item, 0x0008, 0x0100, "11820-8".getBytes("ISO-8859-1"));
        element(item, 0x0008, 0x0104, "BPD".getBytes("ISO-8859-1"));
        element(item, 0x0040, 0xA30A, "48.5\\49.1".getBytes("ISO-8859-1"));
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        element(record, 0x0040, 0xA020, item.toByteArray());
        AcusonSRMeasurement measurement = new AcusonSRMeasurement();
        Parser parser = new Parser(measurement);
        // the mapping that the configuration file gives
        parser.entries.add(new TagMapping(parser, "11820-8", "BPD", "bpd", null, false));
        parser.parse(record.toByteArray());
        assertEquals(49.1, measurement.getValue("bpd"), 0.0);
    }
}
