/*
 * Connects a Parser to a serial reader. initialise loads the mapping config, replaces any open
 * PicusSerialReader with one on a port named by machine properties, applies an optional delay and
 * a dump flag, then opens it. processFile parses a file offline and returns the dump text, or a
 * stack trace on failure. main runs initialise with a DumpingUser and feeds a file through the
 * parser.
 */
package com.miroria.api.mdata.esaote.picus;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.AbstractMeasurement;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AResource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;

import javax.comm.CommPortIdentifier;

public class PicusMeasurement extends AbstractMeasurement {
	private Parser parser;
	private PicusSerialReader connection;

	@Override
	public boolean initialise(MeasurementUser user) throws Exception {
		super.initialise(user);
		// Clears earlier values before a fresh parser is attached.
		clear();
		parser = new Parser(this);
		parser.loadConfigFile(stringTable[8]);
		// Closes a previous connection so that calling initialise again does not leave two readers
		// on the port.
		if (connection != null)
			connection.close();
		// The port name is upper-cased before lookup.
		CommPortIdentifier port = CommPortIdentifier.getPortIdentifier(AProperties.getMachineProperty(stringTable[2], stringTable[10])
				.toUpperCase());
		String arg1 = AProperties.getMachineProperty(stringTable[9], stringTable[6]);
		connection = new PicusSerialReader(port, arg1, this, parser);
		arg1 = AProperties.getMachineProperty(stringTable[7]);
		if (arg1 != null && arg1.length() > 0)
			try {
				// A non-numeric or non-positive delay is ignored, leaving the reader's own delay
				// in place.
				int delay = Integer.parseInt(arg1);
				if (delay > 0)
					connection.setDelayMs(delay);
			} catch (Exception e) {
			}

		arg1 = AProperties.getMachineProperty(stringTable[4], stringTable[5]).toLowerCase();
		// Dumping is enabled only when the lower-cased property equals the expected value.
		connection.setDumpEnabled(arg1.equals(stringTable[3]));
		connection.open();
		return true;
	}

	@Override
	public int getInterfaceType() {
		return 2;
	}

	/**
	 * No request is sent; always returns true.
	 */
	public boolean requestData() {
		return true;
	}

	@Override
	public void stop() {
		// Calling stop before initialise does nothing.
		if (connection == null)
			return;
		connection.close();
	}

	private static final String[] stringTable = new String[11];
	// decodes the string table
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
		for (int n = 0; n < encoded.length; n++) {
			char[] charray = encoded[n].toCharArray();
			for (int idx = 0; idx < charray.length; idx++) {
				int charrayIdx = charray[idx];
				switch (idx % 5) {
				case 0:
					charrayIdx ^= 124;
					break;
				case 1:
					charrayIdx ^= 47;
					break;
				case 2:
					charrayIdx ^= 105;
					break;
				case 3:
					charrayIdx ^= 120;
					break;
				default:
					charrayIdx ^= 78;
					break;
				}
				charray[idx] = (char) charrayIdx;
			}
			stringTable[n] = new String(charray).intern();
		}
	}

	@Override
	public String processFile(File file) {
		AProperties.load();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Both the dump and any exception trace go into the same buffer, so the returned string
		// holds either the result or the error.
		PrintStream dumpstream = new PrintStream(bos);
		try {
			parser = new Parser(this);
			parser.loadConfigFile(stringTable[1]);
			FileInputStream fis = new FileInputStream(file);
			parser.read(fis);
			fis.close();
			dump(dumpstream);
		} catch (Exception e) {
			e.printStackTrace(dumpstream);
		}
		dumpstream.close();
		return bos.toString();
	}

	public static void main(String args[]) throws Exception {
		AProperties.load();
		PicusMeasurement m = new PicusMeasurement();
		// The DumpingUser prints and dumps the measurement once the parser reports data.
		m.initialise(new DumpingUser(m));
		FileInputStream in = new FileInputStream(stringTable[0]);
		m.parser.read(in);
		in.close();
		// Touches Parser.guard only when verbose output is on.
		if (AResource.verbose)
			Parser.guard++;
	}
}
