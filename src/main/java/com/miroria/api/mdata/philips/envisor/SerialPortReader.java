package com.miroria.api.mdata.philips.envisor;

import com.miroria.api.mdata.util.ParserOutputStream;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.ErrorReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.swing.Timer;

/**
 * SerialPortReader Class.
 * Serial Port Listener object.
 */
class SerialPortReader implements SerialPortEventListener
{
	/** Serial port instance. */
	// ------------------------------------------------------------------------
	SerialPort port = null;

	/** Port ID. */
	// ------------------------------------------------------------------------
	CommPortIdentifier portIdentifier = null;

	/** Measurement object. */
	// ------------------------------------------------------------------------
	EnvisorMeasurement measurement;

	/** Parser Instance. */
	// ------------------------------------------------------------------------
	Parser parser;

	/** Output stream callback. */
	// ------------------------------------------------------------------------
	ParserOutputStream output;

	/** Dump file out for verification. */
	// ------------------------------------------------------------------------
	FileOutputStream dumpStream;

	/** Input stream. */
	// ------------------------------------------------------------------------
	InputStream input;
	
	/** Timeout process. */
	// ------------------------------------------------------------------------
	Timer timer;

	/** Dump input... for debugging. */
	// ------------------------------------------------------------------------
	boolean dumpEnabled;

	/** input flush timeout. */
	// ------------------------------------------------------------------------
	protected static int timeout = 500;

	/** String variables. */
	private static final String[] strings;
	static
	{
		String str[] = new String[4];
		String key = "";
		int k = -1, i = 0;

		decode:
		while (true)
		{
			char[] chars = key.toCharArray();
			for (int j = 0; j < chars.length; j++)
			{
				int l;
				switch (j % 5)
				{
				case 0 : l = 20; break;
				case 1 : l = 80; break;
				case 2 : l = 110; break;
				case 3 : l = 93; break;
				default: l = 98; break;
				}
				chars[j] = (char)(chars[j] ^ l);
			}
			String ret = (new String(chars)).intern();
			switch (k)
			{
			case 0 : str[i] = ret; key = ""; i = 2; k = 1; continue decode;
			case 1 : str[i] = ret; key = ""; i = 3; k = 2; continue decode;
			case 2 : str[i] = ret; break decode;
			default: str[i] = ret; key = ""; i = 1; k = 0; continue decode;
			}
		}
		strings = str;
		timeout = 500;
	}

	/**
	 * Create the Server Instance.
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	SerialPortReader(CommPortIdentifier cpi, EnvisorMeasurement mots, Parser pars)
	{
		portIdentifier = cpi;
		measurement = mots;
		parser = pars;
		output = parser.createOutputStream();
	}

	/**
	 * Set Dump management.
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	void setDumpEnabled(boolean enabled)
	{	dumpEnabled = enabled;	}

	/**
	 * Set timeout.
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	void setTimeout(int toi)
	{
		timeout = toi;
	}

	/**
	 * Open Port.
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	boolean open()
		throws Exception
	{
		port = (SerialPort)portIdentifier.open(strings[0], 2000);

		// set port parameters
		port.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
					
		// open the streams
		input = port.getInputStream();

		// add event listeners
		port.notifyOnDataAvailable(true);
		port.addEventListener(this);
	
		return true;
	}
	
	/**
	 * Close Port.
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	void close()
	{
		if (port != null)
			port.close();
	}

	/**
	 * Clear the measurement and open the dump file if dumping is enabled.
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	private void openDumpFile()
	{
		measurement.clear();
		if (dumpEnabled)
			try
				{
					File fent = File.createTempFile(strings[3], strings[1],
						new File(AGlobal.getUserDir(), strings[2]));
					dumpStream = new FileOutputStream(fent);
				}
				catch(IOException iox)
				{	ErrorReport.process(iox);	}
	}

	/** 
	 * Finish the parsing run. 
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	final void finish() 
	{
		//	Close the file if debugging
		if (dumpStream != null)
		{
			try
			{
				dumpStream.flush();
				dumpStream.close();
			}
			catch (Exception x)
			{	//	Don't care...
			}
			dumpStream = null;
		}
		if (timer != null)
			timer.stop();

		timer = null;
		if (measurement.hasData())
			measurement.getUser().dataReceived();
	}
	
	/** Serial event called. */
	// ------------------------------------------------------------------------
	// ........................................................................
	public void serialEvent(SerialPortEvent event) 
	{
		switch (event.getEventType()) 
		{
			case SerialPortEvent.DATA_AVAILABLE:
				readData();
				break;
		}
	}

	/** Input was received over the serial port, so accept the data. */
	// ------------------------------------------------------------------------
	// ........................................................................
	void readData() 
	{
		//	If no port exists, forget it.
		if (port == null)
			return;

		//	If there is no input stream, forget it.
		if (input == null)
			return;
	
		//	Start up the timers (auto flush)
		if (timer == null)
		{
			openDumpFile();
			
			timer = new Timer(timeout, new FlushTimerListener(this));
			timer.start();
		}
		else
			timer.restart();
	
		//	Now receive the data....
		byte[] charBuffer = new byte[8000];
		try 
		{
			while (input.available() > 0) 
			{
				int numBytes = input.read(charBuffer);
				output.write(charBuffer, 0, numBytes);
	
				//	If debugging, then send it out to the file
				if (dumpStream != null)
					dumpStream.write(charBuffer, 0, numBytes);
			}
		} 
		catch ( IOException me ) 
		{
			finish();
			ErrorReport.process(me);
		}
	}
}
