package com.miroria.api.mdata.philips.hd11;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.swing.Timer;

class HD11Server implements SerialPortEventListener
{

	/**
	 * Pointer to the serial port used
	 */
	SerialPort serialPort = null;

	/**
	 * The port identifier for the serial port
	 */
	CommPortIdentifier portIdentifier = null;

	/**
	 * Input stream return the data from the serial port
	 */
	InputStream input;

	/**
	 * Reference to the Measurement class where the user can pick up the data when
	 * it has been received
	 */
	HD11Measurement measurement = null;

	/**
	 * Timer, stopped when the received data has been processed
	 */
	Timer timer = null;

	/**
	 * A parser to decode a message
	 */
	Parser parser = null;

	/**
	 * A logging facility to save an incoming message to a file
	 */
	FileOutputStream logStream = null;

	/**
	 * Flag if logging is switched on
	 */
	boolean logging = false;

	/**
	 * The actual timeout, which may be changed from the default value
	 */
	protected static int timeout = 500;

	/**
	 * Encoded strings, decoded when the class is loaded
	 */
	private static final String[] strings = { decode(""), decode(""), decode(""), decode("") };


	/**************************************************************************
	 *
	 * Decodes a string by an XOR with a repeating five value key
	 *
	 *************************************************************************/
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 5;
					break;
				case 1:
					key = 21;
					break;
				case 2:
					key = 40;
					break;
				case 3:
					key = 60;
					break;
				default:
					key = 111;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**************************************************************************
	 *
	 * Constructor
	 *
	 *************************************************************************/
	HD11Server(CommPortIdentifier portIdentifier, HD11Measurement measurement, Parser parser)
	{
		this.portIdentifier = portIdentifier;
		this.measurement = measurement;
		this.parser = parser;
	}


	/**************************************************************************
	 *
	 * method to switch the data logging on or off
	 * @param control
	 *
	 *************************************************************************/
	void setLogging(boolean control)
	{
		this.logging = control;
	}


	/**************************************************************************
	 *
	 * Method to set the timeout
	 *
	 * @param timeout
	 *
	 *************************************************************************/
	void setTimeout(int timeout)
	{
		HD11Server.timeout = timeout;
	}


	/**************************************************************************
	 *
	 * method to open the server
	 *
	 * @return
	 * @throws Exception
	 *
	 *************************************************************************/
	boolean open() throws Exception
	{
		// next statement may throw exception on error
		serialPort = (SerialPort) portIdentifier.open(strings[0], 2000);

		// TODO: get the parameters more flexible from configuration
		// 9600 baud, 8 databits, 1 stopbit, parity none
		serialPort.setSerialPortParams(9600, 8, 1, 0);

		// get access to the input stream to read from the HD11
		input = serialPort.getInputStream();

		// tell the serial port that I am listening -> this context
		serialPort.notifyOnDataAvailable(true);

		// add me as a serial port listener
		serialPort.addEventListener(this);

		return true; // ok
	}


	/**************************************************************************
	 *
	 * method to close the serial port server
	 *
	 *************************************************************************/
	void close()
	{
		if (serialPort != null)
		{
			serialPort.close();
		}
	}


	/**************************************************************************
	 *
	 * Method to open a logfiles, if logging is switched on
	 *
	 *************************************************************************/
	private void startLogFile()
	{

		// prepare reception of data
		measurement.clear(); // clear old data

		// create logging file if it is enabled
		if (logging)
		{
			try
			{
				File logFile = File.createTempFile(strings[2], strings[1], new File(AGlobal.getUserDir(),
						strings[3]));
				logStream = new FileOutputStream(logFile);
			}
			catch (IOException e)
			{
				ErrorReport.process(e);
				// pass, if the logfile cannot be created -> disk full, unit not present
			}
		}
	}


	/**************************************************************************
	 *
	 * Method to clean up and process the data
	 *
	 *************************************************************************/
	private void finishData()
	{
		// we clean up resources
		try
		{
			if (logStream != null)
			{
				logStream.flush();
				logStream.close();
			}
		}
		catch (Exception ex)
		{
			// pass
		}
		logStream = null;

		if (timer != null)
			timer.stop();
		timer = null;

		// tell the user that data has been received
		if (measurement.hasData())
		{
			MeasurementUser user = measurement.getUser();
			if (user != null)
				user.dataReceived();
		}
	}


	/**************************************************************************
	 *
	 * The method implementing the serial event listener interface to check for data
	 *
	 *************************************************************************/
	public void serialEvent(SerialPortEvent pE)
	{

		switch (pE.getEventType())
		{
			case SerialPortEvent.DATA_AVAILABLE:
				readAvailable();
				break;
		}
	}


	/**************************************************************************
	 *
	 * The method to read all data requested from the serial port server - called by the serial event
	 * handler when data is available
	 *
	 *************************************************************************/
	void readAvailable()
	{

		if (serialPort == null)
			return;

		if (input == null)
			return;

		startLogFile();

		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try
		{
			int bytesRead, i=0;
			byte[] data = new byte[8000];

			// get the data and write it into the buffer

			while (true)
			{
				if (input.available() > 0)
				{
					bytesRead = input.read(data);
					buffer.write(data, 0, bytesRead);
					if (logStream != null)
						logStream.write(data, 0, bytesRead);

					// wait 100 msec for response
					Thread.sleep(100);

				} else // no more bytes to read - have response
				{
					break;
				}
			}
			// now remove 0 from buffer byte stream
			data = new byte[buffer.size()];
			byte inpData[] = buffer.toByteArray();
			for (int j=0; j < inpData.length; j++)
			  if (inpData[j] != 0)
			  	data[i++] = inpData[j];

			ByteArrayInputStream parserStream = new ByteArrayInputStream(data,0,i);
			parser.read(parserStream);
			finishData();
		}
		catch (Exception ioe)
		{
			finishData();
			ErrorReport.process(ioe);
		}
	}
}
