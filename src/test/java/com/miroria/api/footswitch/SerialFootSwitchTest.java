/*
 * Registers a StreamSerialPort stub under "FOOTSWITCH1", with empty input and a byte sink for
 * output, and opens the foot switch on it. CTS changes stand for presses, and the test counts how
 * many reach the listener. A CTS change to false counts as a press, except within 200 ms of
 * opening or of the last counted press. The test relies on wall-clock sleeps longer than that
 * window.
 */
package com.miroria.api.footswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.miroria.stubs.comm.StreamSerialPort;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class SerialFootSwitchTest {

    @Test
    public void pressesWithin200msOfTheLastOneAreIgnored() throws Exception {
        StreamSerialPort port = StreamSerialPort.register("FOOTSWITCH1", new ByteArrayInputStream(new byte[0]),
                new ByteArrayOutputStream());
        SerialFootSwitch footSwitch = new SerialFootSwitch();
        AtomicInteger presses = new AtomicInteger();
        footSwitch.addFootSwitchListener(e -> presses.incrementAndGet());
        assertTrue(footSwitch.initialize("FOOTSWITCH1"));
        // Opening the switch is expected to raise RTS on the port.
        assertTrue(port.isRTS());

        port.setCTS(true);              // right after opening: bounce
        assertEquals(0, presses.get());
        // 300 ms is past the 200 ms window, so the next change to false counts.
        Thread.sleep(300);
        port.setCTS(false);             // a press
        port.setCTS(true);              // its bounce
        assertEquals(1, presses.get());
        Thread.sleep(300);
        port.setCTS(false);
        assertEquals(2, presses.get());
        footSwitch.close();
    }
}
