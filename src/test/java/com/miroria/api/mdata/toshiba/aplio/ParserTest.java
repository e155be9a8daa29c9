/*
 * Builds an XML report whose DOCTYPE declares an external entity pointing at a file that does not
 * exist. The test passes if the Aplio parser reads the report without throwing.
 */
package com.miroria.api.mdata.toshiba.aplio;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ParserTest {

    @Test
    public void anExternalEntityOfAReportIsNotFetched() throws Exception {
        // The temporary directory is new and the file is never written, so any attempt to open it
        // fails.
        File missing = new File(Files.createTempDirectory("aplio").toFile(), "note.txt");
        String report = "<?xml version=\"1.0\"?>\n<!DOCTYPE report [<!ENTITY note SYSTEM \"" + missing.toURI()
                + "\">]>\n<report><comment>&note;</comment></report>";
        Parser parser = new Parser(new AplioMeasurement());
        // a resolving parser would open the file and fail with FileNotFoundException
        parser.read(new ByteArrayInputStream(report.getBytes("UTF-8")));
    }
}
