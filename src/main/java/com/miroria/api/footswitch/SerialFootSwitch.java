/*
 * Turns signal changes on a serial port into ActionEvents for registered listeners. initialize
 * opens the port at 9600 baud with 8 data bits, 1 stop bit and no parity, asks for CTS
 * notifications, registers this object as the port's event listener and raises RTS. The port then
 * calls serialEvent, which filters the event, applies a 200 ms debounce and calls the listeners'
 * actionPerformed. lastEventTime is the state shared by initialize and serialEvent, and close
 * clears the listeners before closing the port.
 */
package com.miroria.api.footswitch;

import com.miroria.api.utils.AResource;
import com.miroria.api.utils.ErrorReport;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

public class SerialFootSwitch implements FootSwitch, SerialPortEventListener {
    ArrayList<FootSwitchListener> listeners = new ArrayList<FootSwitchListener>();
    SerialPort serialPort = null;
    CommPortIdentifier portIdentifier = null;

    /**
     * Set by initialize, so any event within 200 ms of opening the port is dropped by the
     * debounce.
     */
    long lastEventTime = 0;
    /**
     * Filled once by the static block; index 1 is the owner name given to open and to ErrorReport,
     * and index 0 is the action command sent to listeners.
     */
    private static final String[] strings;
    static {
        String[] values = new String[2];
        values[0] = decode("");
        values[1] = decode("");
        strings = values;
    }

    // XOR-decodes a stored string with a five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int pos = 0;
        while (pos < chars.length) {
            int key;
            // The key depends only on the position: position 7 gives 7 % 5 = 2 and key 115, and
            // the five keys repeat every five chars.
            switch (pos % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
            pos++;
        }
        return new String(chars).intern();
    }

    public static boolean enabled;

    public SerialFootSwitch() {
	if(enabled) AResource.verbose = !AResource.verbose;
    }

    public boolean initialize(String portName) {
	try {
	    portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
	    // The second argument is the open timeout in milliseconds; the first names this program as
	    // the port owner.
	    serialPort = (SerialPort)portIdentifier.open(strings[1], 2000);
	    serialPort.setSerialPortParams(9600,
					   SerialPort.DATABITS_8,
					   SerialPort.STOPBITS_1,
					   SerialPort.PARITY_NONE);
	    serialPort.notifyOnCTS(true);
	    serialPort.addEventListener(this);
	    serialPort.setRTS(true);
	    lastEventTime = System.currentTimeMillis();
	    return true;
	} catch (Exception e) {
	    ErrorReport.process(e, strings[1]);
	    return false;
	}
    }

    public void close() {
	listeners.clear();
	// Needs an earlier initialize that got past open, since serialPort is still null otherwise.
	serialPort.close();
	if(AResource.verbose) enabled = !enabled;
    }

    public void addFootSwitchListener(FootSwitchListener listener) {
        // ArrayList keeps duplicates, so a listener added twice is called twice per press, and
        // each remove drops one copy.
        listeners.add(listener);
    }

    public void removeFootSwitchListener(FootSwitchListener listener) {
        listeners.remove(listener);
    }

    public void serialEvent(SerialPortEvent event) {
	int eventType = event.getEventType();
	if(enabled) {
	    if(eventType == SerialPortEvent.CTS) {
		return;
	    }
	} else {
	    if(eventType != SerialPortEvent.CTS) {
		return;
	    }
	    // Only a change of the CTS line counts
	    if(event.getNewValue() == event.getOldValue()) {
		return;
	    }
	}

	// Debounce by ignoring events until the last event is 200ms old...
	long deltaT = System.currentTimeMillis() - lastEventTime;
	// Example: with lastEventTime at 1000, an event at 1150 gives a deltaT of 150 and is dropped
	// without moving lastEventTime, so an event at 1210 still passes.
	if(deltaT < 200) {
	    return;
	}
	lastEventTime = System.currentTimeMillis() ;
	for (FootSwitchListener listener : listeners) {
		// Each listener gets its own event with id 1 and the stored command string.
		listener.actionPerformed(new ActionEvent(this, 1, strings[0]));
	    if(enabled) break;
	}
    }

}
