/*
 * Tests ToshibaCollector and ToshibaMeasurement against stub serial ports. The first test checks
 * that a final line with no terminator is still handed to parseLine once input stops, and that the
 * collector closes its port. The second test checks that the frame's busy cursor is set back when
 * the port is already held by another owner.
 */
package com.miroria.api.mdata.toshiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miroria.api.utils.AGlobal;
import com.miroria.stubs.comm.StreamSerialPort;

import java.awt.Cursor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.comm.CommPortIdentifier;
import javax.swing.JFrame;

import org.junit.Test;

public class ToshibaCollectorTest {

    @Test(timeout = 10000)
    public void aLastLineWithoutTerminatorIsParsedOnceTheMachineFallsSilent() throws Exception {
        PipedOutputStream machine = new PipedOutputStream();
        StreamSerialPort port = StreamSerialPort.register("TOSHIBA1", new PipedInputStream(machine),
                new ByteArrayOutputStream());
        ToshibaMeasurement measurement = new ToshibaMeasurement();
        // A recording subclass stands in for the real parser, so the test sees the exact line
        // strings the collector splits off.
        final List<String> lines = new ArrayList<String>();
        ToshibaMeasurementParser parser = new ToshibaMeasurementParser(measurement) {
            @Override
            public void parseLine(String line) {
                lines.add(line);
            }
        };
        // the machine sends two lines, the last without a terminator, and then stays silent with the line open
        machine.write("0001BPD   00  23.5\r\n0002HC    00  88.0".getBytes("ISO-8859-1"));
        // getMeasurements is expected to return on its own after the silence. The assertions below
        // run only after it returns.
        new ToshibaCollector(CommPortIdentifier.getPortIdentifier("TOSHIBA1"), measurement, parser).getMeasurements();
        assertEquals(Arrays.asList("0001BPD   00  23.5", "0002HC    00  88.0"), lines);
        // The collector closes the port itself; the test does not close it.
        assertTrue(port.isClosed());
    }

    @Test(timeout = 10000)
    public void theBusyCursorIsClearedWhenThePortCannotBeOpened() throws Exception {
        // The application frame is global, so a fresh frame is swapped in to read its cursor, and
        // the old one is restored afterwards.
        JFrame old = AGlobal.getFrame();
        JFrame frame = new JFrame();
        AGlobal.setFrame(frame);
        try {
            // the port of the settings (its name is hidden, so empty) is held by another program
            StreamSerialPort.register("", new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream());
            // Opening the registered port here under the owner name "other" leaves it busy, so the
            // measurement's own open attempt fails.
            CommPortIdentifier.getPortIdentifier("").open("other", 0);
            try {
                // Any throwable is swallowed; the test checks only the cursor state left behind.
                new ToshibaMeasurement().requestData(null, null);
            } catch (Throwable e) {
                // the error report stops at a hidden string
            }
            // The cursor must be back to the default even though opening the port failed.
            assertEquals(Cursor.DEFAULT_CURSOR, frame.getCursor().getType());
        } finally {
            AGlobal.setFrame(old);
            frame.dispose();
        }
    }
}
