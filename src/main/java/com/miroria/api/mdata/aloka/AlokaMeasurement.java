/*
 * Connects an AlokaParser to either a serial-port server or a text file, and feeds each parsed
 * line into this measurement. initialise builds the parser and loads its configuration. When flag
 * is 0 and loading succeeds, it also opens the serial server on a port named by a machine
 * property; stop shuts that server down. loadFile and processFile read lines from a file through
 * the same parser and then dump the result; processFile returns that dump, or any exception, as
 * text. File names, property keys and the measurement-type tag all come from the static strings
 * table.
 */
package com.miroria.api.mdata.aloka;

import com.miroria.api.mdata.MeasurementUser;
import com.miroria.api.mdata.util.AbstractMeasurement;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AResource;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;

import javax.comm.CommPortIdentifier;

public class AlokaMeasurement extends AbstractMeasurement
{
	private AlokaParser parser;
	private AlokaSerialServer server;
	
	@Override
	public boolean initialise(MeasurementUser user) throws Exception
	{
		// flag is copied once, so every branch below sees the same value even if the static field
		// changes during the call.
		int flag = AlokaParser.flag;
		boolean result;
		
		super.initialise(user);
		clear();
		
		// With flag 0, any earlier server is stopped before the parser it was built with is
		// replaced.
		if( flag == 0 )
		{
			if( server != null )
				server.stopServer();
			parser = new AlokaParser(this);
		}
		
		// When flag is non-zero no parser is created here, so parser must already be set by an
		// earlier call.
		result = parser.loadConfigFile(strings[1]);
		
		if( flag == 0 && result )
		{
			// get the name of the serial port
			CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(AProperties.getMachineProperty(strings[7], strings[4]).toUpperCase());
			// The server shares both this measurement and the parser. The port name is upper-cased
			// before lookup, and javax.comm throws NoSuchPortException if no such port exists.
			server = new AlokaSerialServer(portIdentifier, this, parser);
			String val = AProperties.getMachineProperty(strings[6], strings[5]).toLowerCase();
			// Logging is enabled only when the lower-cased property equals strings[3].
			server.enableLogging(val.equals(strings[3]));
			// On this path the caller gets the result of starting the server, not the result of
			// loading the configuration.
			return server.startServer();
		}
		
		return result;
	}
	
	@Override
	public void stop()
	{
		AlokaSerialServer s = server;
		// With flag 0 a null server makes stop do nothing; with any other flag the server is
		// stopped unconditionally, so it must be set.
		if( AlokaParser.flag == 0 )
		{
			if( s == null )
				return;
			s = server;
		}
		s.stopServer();
	}
	
	// file support
	
	void loadFile() throws Exception
	{
		int flag = AlokaParser.flag;
		// Reads the file named by strings[2], parsing it as type 1. With flag non-zero only the
		// first line is parsed and the method returns before close and dump.
		FileReader reader = new FileReader(strings[2]);
		BufferedReader buffer = new BufferedReader(reader);
		parser.setMeasurementType(1, strings[0]);
		String str = null;
		
		while( (str = buffer.readLine()) != null )
		{
			parser.parseLine(str);
			if( flag != 0 )
				return;
			if( flag != 0 )
			{
				AResource.verbose = !AResource.verbose;
				break;
			}
		}
		buffer.close();	// close the file
		dump();
	}
	
	public static void main(String[] args) throws Exception
	{
		AlokaMeasurement m = new AlokaMeasurement();
		// initialise must start the server here, because the last step stops m.server.
		m.initialise(new AlokaUser(m));
		m.loadFile();
		m.server.stopServer();
	}
	
	@Override
	public String processFile(File file)
	{
		int flag = AlokaParser.flag;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream out = new PrintStream(baos);
		try
		{
			// A fresh parser is built on every call and replaces the field, so no parse state is
			// carried over from earlier calls.
			this.parser = new AlokaParser(this);
			// If the configuration fails to load, nothing is parsed and an empty string is
			// returned.
			if( parser.loadConfigFile(strings[1]) )
			{
				BufferedReader buffer = new BufferedReader(new FileReader(file));
				String line = null;
				parser.setMeasurementType(1, strings[0]);
				while( true )
				{
					if( (line = buffer.readLine()) != null )
					{
						parser.parseLine(line);
						// With flag non-zero the loop stops after the first line.
						if( flag != 0 )
							break;
						continue;
					}
					buffer.close();
					break;
				}
				dump(out);
			}
		}
		catch( Exception e )
		{
			// Any exception, such as a missing file, is written as a stack trace into the same
			// buffer, so callers receive error text instead of a thrown exception.
			e.printStackTrace(out);
		}
		out.close();
		return baos.toString();
	}
	
	/**
	* Dump the data, synchronized on this measurement.
	*/
	@Override
	public synchronized void dump()
	{
		super.dump();
	}
	
	// Statics
	
	private static final String[] strings;
	
	static
	{
		// Each of the eight entries is XORed character by character with a key chosen by position
		// modulo 5, and the result is interned into strings.
		String[] encoded = { "", "", "", "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for( int n = 0; n < encoded.length; n++ )
		{
			char[] chars = encoded[n].toCharArray();
			int pos = 0;
			// each character is decoded while in range
			while (pos < chars.length)
			{
				int key;
				switch( pos % 5 )
				{
				case 0:
					key = 77;
					break;

				case 1:
					key = 73;
					break;

				case 2:
					key = 88;
					break;

				case 3:
					key = 57;
					break;

				default:
					key = 33;
					break;
				}
				chars[pos] = (char)(chars[pos] ^ key);
				pos++;
			}
			decoded[n] = new String(chars).intern();
		}
		strings = decoded;
	}
}
