package com.miroria.api.mdata.philips.envisor;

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

/**
 * EnvisorMeasurement Class.  This class handles measurements from the Philips
 * Envisor.
 */
public class EnvisorMeasurement extends AbstractMeasurement
{
	/** Data parser. */
	// ------------------------------------------------------------------------
	private Parser parser;

	/** Event listener and input stream. */
	// ------------------------------------------------------------------------
	private com.miroria.api.mdata.philips.envisor.SerialPortReader server;

	/**
	 * Constructor.
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	public EnvisorMeasurement()
	{
	}

	/** 
	 * Initialisation Method.
	 *
	 * @param user measurement callback.
	 * @return <code>true</code> if the initialisation was successful, else
	 *			<code>false</code> if the configuration could not be loaded.
	 * @throws Exception if a severe error has occured.
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	@Override
	public boolean initialise(MeasurementUser user) 
		throws Exception
	{
		super.initialise(user);

		//	Clear any previous measurement state
		clear();

		//	Create/re-create the parser
		parser = new Parser(this);

		//	Close last connection if open
		if (server != null)
			server.close();

		//	Look up the COM port and create the reader for it.
		CommPortIdentifier id = CommPortIdentifier.getPortIdentifier(
			AProperties.getMachineProperty(strings[4], strings[6]).toUpperCase());
		server = new com.miroria.api.mdata.philips.envisor.SerialPortReader(id, this, parser);

		//	Check for communication debug (for debugging the serial protocol)
		String dmode = AProperties.getMachineProperty(strings[2], strings[1]);
		dmode = dmode.toLowerCase();

		//	Inactivity timer definitions
		String timeouts = AProperties.getMachineProperty(strings[7]);

		//	Configure serial communications parameters.
		boolean ready = false;
		if (timeouts != null)
		{
			int timeoutint, timeoutlen = timeouts.length();
			if (timeoutlen > 0)
			{
				try
				{
					timeoutint = Integer.parseInt(timeouts);
					if (timeoutint > 0)
						server.setTimeout(timeoutint);
				}
				catch (Exception x)
				{	//	Don't do anything
				}
			}

			//	Determine the communication debug setting.
			server.setDumpEnabled(dmode.equals(strings[5]));
			ready = parser.loadConfigFile(strings[3]);
		}
		else
		{
			//	Determine the communication debug setting.
			server.setDumpEnabled(dmode.equals(strings[5]));
			ready = parser.loadConfigFile(strings[3]);
		}

		//	Open the port once the configuration is loaded.
		if (ready)
		{
			server.open();
			return true;
		}
		return ready;
	}

	/**
	 * Get the parser instance.
	 *
	 * @return the Parser instance.
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	public Parser getParser()
	{
		return parser;
	}

	/** 
	 * Get the serial input server instance.
	 *
	 * @return the SerialPortReader instance.
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	public SerialPortReader getServer()
	{
		return server;
	}

	/** 
	 * Stop method.
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	@Override
	public void stop()
	{
		if (server != null)
			server.close();
	}

	/** 
	 * Debugging Method to process an input file.
	 *
	 * @param filent the file to parse.
	 * @return the data to display.
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	@Override
	public String processFile(File filent)
	{
		//	Initialise global parameters.
		AProperties.load();

		//	Initialise the byte array.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream printer = new PrintStream(baos);
		try
		{
			parser = new Parser(this);
			if (parser.loadConfigFile(strings[3]))
			{
				FileReader   fileins = new FileReader(filent);
				BufferedReader reader = new BufferedReader(fileins);
	
				String line = null;
				while ((line = reader.readLine()) != null)
				{
					parser.parseLine(line);
				}
		
				reader.close();			
			}
			dump(printer);
		}
		catch (Exception x)
		{
			x.printStackTrace(printer);
		}

		//	Clean up the objects
		printer.close();
		return baos.toString();
	}

	/** 
	 * Debugging Method to process an input file.
	 * @param args command line arguments (unused).
	 * @throws Exception on error.
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	public static void main(String[] args)
	throws Exception
	{
		//	Initialise global parameters.
		AProperties.load();

		//	Initialise the measurement and listener and submit defaults.
		EnvisorMeasurement meter = new EnvisorMeasurement();
		MeasurementListener listener = new MeasurementListener(meter);
		meter.initialise(listener);

		String filent = strings[0];
		FileReader   fileins = new FileReader(filent);
		BufferedReader reader = new BufferedReader(fileins);

		String line = null;
		while ((line = reader.readLine()) != null)
		{
			meter.parser.parseLine(line);
		}

		reader.close();
		meter.dump();
		meter.stop();

		if (AResource.verbose)
			Parser.enabled =! Parser.enabled;
	}

	/** String variables. */
	private static final String[] strings;
	static
	{
		String str[] = new String[8];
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
				case 0 : l = 21; break;
				case 1 : l = 111; break;
				case 2 : l = 67; break;
				case 3 : l = 84; break;
				default: l = 40; break;
				}
				chars[j] = (char)(chars[j] ^ l);
			}
			String ret = (new String(chars)).intern();
			switch (k)
			{
			case 0 : str[i] = ret; key = ""; i = 2; k = 1; continue decode;
			case 1 : str[i] = ret; key = ""; i = 3; k = 2; continue decode;
			case 2 : str[i] = ret; key = ""; i = 4; k = 3; continue decode;
			case 3 : str[i] = ret; key = ""; i = 5; k = 4; continue decode;
			case 4 : str[i] = ret; key = ""; i = 6; k = 5; continue decode;
			case 5 : str[i] = ret; key = ""; i = 7; k = 6; continue decode;
			case 6 : str[i] = ret; break decode;
			default: str[i] = ret; key = ""; i = 1; k = 0; continue decode;
			}
		}
		strings = str;
	}
}
