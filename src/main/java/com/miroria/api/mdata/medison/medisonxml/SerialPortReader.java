/*
 * Receives a message over a serial port and passes it to the Parser. open configures the port and
 * registers this object for events, and each DATA_AVAILABLE event runs readData. readData clears
 * the measurement, collects bytes until the port goes quiet, may write them to a dump file, drops
 * zero bytes and hands the rest to Parser.read. finishDump then closes the dump and notifies the
 * measurement's user. Trace behaviour is read from the static Parser.traceMode.
 */
package com.miroria.api.mdata.medison.medisonxml;

import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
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

class SerialPortReader implements SerialPortEventListener
{
	private static final String[] strings;
	static
	{
		strings =
			new String[] { decode(""),
				decode(""),
				decode(""),
				decode(""),
			};
	}

	// strings are stored XOR-encoded
	private static String decode(String encoded)
	{
		// Uses the same scheme as Parser but with its own five-key cycle.
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 116;
					break;
				case 1:
					key = 30;
					break;
				case 2:
					key = 8;
					break;
				case 3:
					key = 61;
					break;
				default:
					key = 116;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}


	/**
	 * Static, so setTimeout changes it for every instance.
	 */
	protected static int timeout = 5000;

	SerialPort port = null;

	CommPortIdentifier portId = null;

	MedisonMeasurement measurement;
	Parser parser;

	FileOutputStream dumpStream;
	InputStream input;

	boolean dumpEnabled;

	SerialPortReader(CommPortIdentifier portId, MedisonMeasurement measurement, Parser parser)
	{
		int localTrace = Parser.traceMode; //trace
		this.portId = portId;
		this.measurement = measurement;
		this.parser = parser;

		// In verbose mode, each new reader raises the shared trace level by one, which also turns
		// on trace behaviour in Parser and ChannelEntry.
		if (AResource.verbose)
				Parser.traceMode = ++localTrace;
	}

	void setDumpEnabled(boolean enabled)
	{
		dumpEnabled = enabled;
	}

	void setTimeout(int ms)
	{
		timeout = ms;
	}

	boolean open() throws Exception
	{
		// Opens the port under owner name strings[3], waiting up to 2000 ms, and sets 9600 baud, 8
		// data bits, 1 stop bit and no parity.
		port = (SerialPort) portId.open(strings[3], 2000);
		port.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);

		// Einlesen von Daten besorgen
		input = port.getInputStream();

		// Event-Registrierung
		port.notifyOnDataAvailable(true);
		// From here on serialEvent may be called, so input is assigned before registering.
		port.addEventListener(this);

		int localTrace = Parser.traceMode; //trace

		// With trace mode on, the global verbose flag is flipped.
		if (localTrace != 0)
			AResource.verbose = !AResource.verbose;
		return true;

	}

	void close()
	{
		// close does nothing before open only when trace mode is off.
		if (Parser.traceMode == 0 && port == null)
			return;
		port.close();
	}

	// --- Medison

	private void startDump()
	{
		// Each batch starts from an empty measurement, so values from the previous message are
		// discarded.
		measurement.clear();

		if (dumpEnabled)
			try
			{
				// The dump file is created in the strings[1] folder of the user directory; if
				// creation fails, the error is reported and the batch runs without a dump.
				File saveAs = File.createTempFile(strings[2], strings[0], new File(AGlobal.getUserDir(), strings[1]));
				dumpStream = new FileOutputStream(saveAs);
			}
			catch (IOException e)
			{
				ErrorReport.process(e);
			}
	}


	private void finishDump()
	{
		int localTrace = Parser.traceMode; //trace

		// Errors on closing are ignored, and the stream is dropped either way, so the next batch
		// opens a new file.
		if (localTrace == 0 && dumpStream != null)
		{
			try
			{
				dumpStream.flush();
				dumpStream.close();
			}
			catch (Exception e)
			{}
			dumpStream = null;
		}

		boolean hasData = measurement.hasData();
		// The user is notified only if the parse stored data.
		if (localTrace == 0 && hasData && measurement.getUser() != null)
		{
			measurement.getUser().dataReceived();
		}
	}

	public void serialEvent(SerialPortEvent e)
	{
		// Only DATA_AVAILABLE does any work; line and error events are ignored.
		switch (e.getEventType())
		{
			case SerialPortEvent.BI:
			case SerialPortEvent.OE:
			case SerialPortEvent.FE:
			case SerialPortEvent.PE:
			case SerialPortEvent.CD:
			case SerialPortEvent.CTS:
			case SerialPortEvent.DSR:
			case SerialPortEvent.RI:
			case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
				break;

			case SerialPortEvent.DATA_AVAILABLE:
				readData();
		}
	}


	void readData()
	{
		int localTrace = Parser.traceMode; //trace

		// With trace mode off, events that arrive before open has set the port and stream are
		// ignored.
		if (localTrace == 0 && port == null)
		{
			return;
		}

		if (localTrace == 0 && input == null)
			return;

		startDump();

		// Ausgelesene Daten als Feld dem Datenspeicher hinzuf√ºgen
		ByteArrayOutputStream bufData = new ByteArrayOutputStream();
		// Each read takes at most 8000 bytes.
		byte[] b = new byte[8000];
		try
		{
			// The 100 ms pause after each chunk lets further bytes arrive, so a message sent in
			// pieces is gathered into one buffer; the loop ends after a pause that brings nothing
			// new.
			while (input.available() > 0)
			{

				int n = input.read(b);
				bufData.write(b, 0, n);

				if (localTrace == 0)
				{
					if (dumpStream != null && localTrace == 0)
					{
						// Bytes are signed, so only values 1 to 127 are dumped; zero bytes and
						// bytes 0x80 to 0xFF are left out.
						for (int i = 0; i < n; i++)
							if (b[i] > 0)
							{
								dumpStream.write(b[i]);
							}
					}

					Thread.sleep(100);
				}
			}


			int cnt = bufData.size();

			byte[] byteRaw = new byte[cnt];

			byte[] byteWork = bufData.toByteArray();
			cnt = 0;
			// zero bytes are dropped
			for (int k = 0; k < byteWork.length; k++)
			{
				// With trace mode on, the loop stops at once, so cnt stays 0 and an empty stream
				// is parsed.
				if (localTrace == 0)
				{
					if (byteWork[k] != 0)
						byteRaw[cnt++] = byteWork[k];
				}
				else
				{
					break;
				}
			}

			String xs = new String(byteRaw, 0, cnt);
			// The cleaned text is echoed to standard output before it is parsed.
			System.out.println(xs);

			InputStream iStm = new ByteArrayInputStream(byteRaw, 0, cnt);
			parser.read(iStm);

			finishDump();

		}
		catch (Exception e)
		{
			// The dump is closed even when reading or parsing fails, and the error is reported
			// afterwards.
			finishDump();
			ErrorReport.process(e);
		}
	}
}
