/*
 * Starts a SiemensSerialServer on a stub port fed through a pipe. It sends a line's text and its
 * newline as two separate writes, and checks that the server still joins them into one line. The
 * parser is replaced by a subclass that only records each line it is given.
 */
package com.miroria.api.mdata.siemens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miroria.stubs.comm.StreamSerialPort;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.comm.CommPortIdentifier;

import org.junit.Test;

public class SiemensSerialTest {

    @Test(timeout = 10000)
    public void dataOfALaterTransmissionIsStillRead() throws Exception {
        PipedOutputStream machine = new PipedOutputStream();
        PipedInputStream received = new PipedInputStream(machine);
        StreamSerialPort.register("SIEMENS1", received, new ByteArrayOutputStream());
        SiemensMeasurement measurement = new SiemensMeasurement();
        // parseLine runs on the server's reader thread while the test thread polls this list, so a
        // thread-safe list is used.
        final List<String> lines = new CopyOnWriteArrayList<String>();
        SiemensParser parser = new SiemensParser(measurement, "") {
            @Override
            public void parseLine(String line) {
                lines.add(line);
            }
        };
        SiemensSerialServer server = new SiemensSerialServer(CommPortIdentifier.getPortIdentifier("SIEMENS1"),
                measurement, parser);
        assertTrue(server.startServer());
        try {
            machine.write("BPD 23.5 mm".getBytes("ISO-8859-1"));
            // Waits until the server has drained the first chunk, so the newline really arrives as
            // a later transmission.
            while (received.available() > 0)
                Thread.sleep(10);
            // the line ends in the next transmission
            machine.write('\n');
            // This loop has no limit of its own; if the line never completes, the 10-second test
            // timeout ends the test.
            while (lines.isEmpty())
                Thread.sleep(10);
            assertEquals(Arrays.asList("BPD 23.5 mm"), lines);
        } finally {
            // Stops the server even when an assertion fails, so its reader thread and the stub
            // port do not outlive the test.
            server.stopServer();
        }
    }
}
