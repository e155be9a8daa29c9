/*
 * Runs HD11Measurement over a recorded text report, with a temporary user directory whose config
 * folder holds the label mapping. It checks that a mapped label comes out under its new name, with
 * its decimal comma turned into a point, and that a label with no mapping is left out of the dump.
 */
package com.miroria.api.mdata.philips.hd11;

import static org.junit.Assert.assertTrue;

import com.miroria.api.utils.AGlobal;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class HD11MeasurementTest {

    @Test
    public void recordedReportIsParsedIntoValues() throws Exception {
        File home = Files.createTempDirectory("hd11").toFile();
        File config = new File(home, "config");
        config.mkdirs();
        Files.write(new File(config, "hd11.xml").toPath(), ("<map>"
                + "<entry label=\"BPD\" name=\"bpd\" fetal=\"true\"/>"
                + "<entry label=\"Patient ID\" name=\"patient\"/>"
                + "</map>").getBytes("UTF-8"));
        File recording = new File(home, "report.txt");
        // Lines end in CRLF, and the last line has no colon, so the reader also meets a line that
        // is not a label and value.
        Files.write(recording.toPath(), ("Patient ID: 4711\r\nBPD: 23,5 mm\r\nHC: 88 mm\r\nnoise\r\n").getBytes("ISO-8859-1"));
        String previous = AGlobal.getUserDir();
        // The user directory is global static state, so the old value is put back in the finally
        // block even if an assertion fails.
        AGlobal.setUserDir(home.getPath());
        try {
            String dump = new HD11Measurement().processFile(recording);
            assertTrue(dump, dump.contains("bpd\t23.5\tmm"));
            assertTrue("unmapped labels are left out: " + dump, !dump.contains("HC"));
        } finally {
            AGlobal.setUserDir(previous);
        }
    }
}
