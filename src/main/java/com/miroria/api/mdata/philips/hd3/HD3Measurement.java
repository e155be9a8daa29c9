package com.miroria.api.mdata.philips.hd3;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.AbstractMeasurement;
import com.miroria.api.setup.AProperties;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;

import javax.comm.CommPortIdentifier;

/******************************************************************************
 * Class to read from the serial port, decode the message and to prepare it for data entry
 *
 ******************************************************************************/
public class HD3Measurement extends AbstractMeasurement {
	/**
	 * Parser handling the message from the HD3
	 */
	private Parser parser;

	/**
	 * The server holding the connection to the HD3
	 */
	private HD3Server server = null;

	/**
	 * Encoded strings, decoded when the class is loaded
	 */
	private static final String[] strings = { decode(""), decode(""), decode(""), decode(""),
			decode(""), decode(""), decode(""), decode(""), decode("") };

	/**************************************************************************
	 *
	 * Decodes a string by an XOR with a repeating five value key
	 *
	 *************************************************************************/
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 24;
				break;
			case 1:
				key = 9;
				break;
			case 2:
				key = 113;
				break;
			case 3:
				key = 68;
				break;
			default:
				key = 61;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**************************************************************************
	 *
	 * Method to initialise the HD-3 - see superclass for parameter description.
	 *
	 *************************************************************************/
	@Override
	public boolean initialise(MeasurementUser user) throws Exception {
		boolean success = super.initialise(user);

		// prepare reception of data
		clear(); // clear old data

		parser = new Parser(this);

		if (server != null)
			server.stopServer();

		// lookup the port for the communications -> machine.properties
		String cmdPort = AProperties.getMachineProperty(strings[1], strings[5])
				.toUpperCase();
		CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(cmdPort);
		// generate the server instance
		server = new HD3Server(portId, this, parser, strings[2]);

		String loggingParam = AProperties.getMachineProperty(strings[4], strings[3])
				.toLowerCase();

		// check for a timeout setting
		String timeout = AProperties.getMachineProperty(strings[7]);
		if (timeout != null && timeout.length() > 0) {
			// try to parse it into an integer -> values that are not a number are ignored
			try {

				int interval = Integer.parseInt(timeout);
				if (interval > 0)
					server.setTimeout(interval);
			} catch (Exception nex) {
				// pass
			}
		}

		server.setLogging(loggingParam.equals(strings[0]));
		// load the configuration file
		success = parser.loadConfigFile( strings[6]);

		if (!success)
			return false;

		// open up the receive port to the HD3
		server.startServer();

		return true;
	}

	/**************************************************************************
	 *
	 * Stop the serial interface Server
	 *
	*************************************************************************/
	@Override
	public void stop() {
		if (server != null) {
			server.stopServer();
		}
	}
	/**************************************************************************
	 *
	 * Preparse a log file - for testing purpose
	 *
	 * @param file
	 * @return the dumped measurement data or the stack trace of an error
	 *
	 *************************************************************************/
	@Override
	public String processFile(File file) {
		// load the properties
		// initialise the machine properties
		AProperties.load();

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(stream);
		try {
			parser = new Parser(this);

			// load the configuration file
			if ( parser.loadConfigFile( strings[6])) {

				String line = null;
				BufferedReader reader = new BufferedReader(new FileReader(file));

				while ((line = reader.readLine()) != null) {
					parser.parseLine(line);
				}
				reader.close();
			}
			dump(printStream);

		} catch (Exception ex) {
			ex.printStackTrace(printStream);
		}

		printStream.close();

		return stream.toString();
	}


	public static void main(String[] args) throws Exception {
		HD3Measurement measurement = new HD3Measurement();

		String fileName = strings[8];

		System.out.println(measurement.processFile(new File(fileName)));
	}
}
