/*
 * Opens a SerialConnection on a stub port fed through a pipe, sets the parser's static flag after
 * opening, sends one line and checks that the connection reads every byte the machine wrote.
 */
package com.miroria.api.mdata.philips.hdi4000;

import static org.junit.Assert.assertEquals;

import com.miroria.stubs.comm.StreamSerialPort;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import javax.comm.CommPortIdentifier;

import org.junit.Test;

public class Hdi4000SerialTest {

    @Test(timeout = 10000)
    public void theFirstDataIsReadWhenTheVerboseCounterIsSet() throws Exception {
        PipedOutputStream machine = new PipedOutputStream();
        PipedInputStream in = new PipedInputStream(machine);
        StreamSerialPort.register("HDI4000T", in, new ByteArrayOutputStream());
        HDI4000Measurement measurement = new HDI4000Measurement();
        SerialConnection connection = new SerialConnection(CommPortIdentifier.getPortIdentifier("HDI4000T"),
                measurement, new HDI4000Parser(measurement));
        connection.openPort();
        // what openPort counts when verbose mode is on
        HDI4000Parser.flag = 1;
        try {
            machine.write("BPD 48.5\r\n".getBytes("ISO-8859-1"));
            // Waits at most 100 × 20 ms, which is 2 seconds, and stops sooner once the reader has
            // taken every byte from the pipe.
            for (int i = 0; i < 100 && in.available() > 0; i++)
                Thread.sleep(20);
            assertEquals(0, in.available());
        } finally {
            // The flag is static, so it is set back to 0 here or later tests would start with it
            // still set.
            HDI4000Parser.flag = 0;
            connection.closePort();
        }
    }
}
