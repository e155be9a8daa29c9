package com.miroria.api.mdata.toshiba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miroria.stubs.comm.StreamSerialPort;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.comm.CommPortIdentifier;

import org.junit.Test;

public class ToshibaCollectorTest {

    @Test(timeout = 10000)
    public void aLastLineWithoutTerminatorIsParsedOnceTheMachineFallsSilent() throws Exception {
        PipedOutputStream machine = new PipedOutputStream();
        StreamSerialPort port = StreamSerialPort.register("TOSHIBA1", new PipedInputStream(machine),
                new ByteArrayOutputStream());
        ToshibaMeasurement measurement = new ToshibaMeasurement();
        final List<String> lines = new ArrayList<String>();
        ToshibaMeasurementParser parser = new ToshibaMeasurementParser(measurement) {
            @Override
            public void parseLine(String line) {
                lines.add(line);
            }
        };
        // the machine sends two lines, the last without a terminator, and then stays silent with the line open
        machine.write("0001BPD   00  23.5\r\n0002HC    00  88.0".getBytes("ISO-8859-1"));
        new ToshibaCollector(CommPortIdentifier.getPortIdentifier("TOSHIBA1"), measurement, parser).getMeasurements();
        assertEquals(Arrays.asList("0001BPD   00  23.5", "0002HC    00  88.0"), lines);
        assertTrue(port.isClosed());
    }
}
