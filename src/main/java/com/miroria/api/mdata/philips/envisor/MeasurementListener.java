/*
 * Implements MeasurementUser as a simple callback. When dataReceived is called, it prints a fixed
 * message and dumps the measurement given at construction. It always reports that the data was
 * handled.
 */
package com.miroria.api.mdata.philips.envisor;

import com.miroria.api.mdata.MeasurementUser;

/** 
 * Listener class.
 * Prints a message and dumps the measurement when data arrives.
 */
// --------------------------------------------------------------------------
// ..........................................................................
class MeasurementListener 
	implements MeasurementUser 
{
	/**
	 * This measurement is set once by the constructor, and dataReceived dumps it.
	 */
	EnvisorMeasurement measurement;

	/**
	 * Create the instance.
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	MeasurementListener(EnvisorMeasurement mots)
	{
		measurement = mots;
	}

	/**
	 * Called when data has been received.
	 */
	// ------------------------------------------------------------------------
	// ........................................................................
	@Override
	public boolean dataReceived() 
	{
		System.out.println( message );
		measurement.dump();
		// Always returns true, whatever the dump contains.
		return true;
	}

	/** String variable. */
	private static final String message;
	/**
	 * Builds the message once at class load by XORing each character with a value from a
	 * five-entry cycle chosen by j % 5; for example, j = 7 uses '1'.
	 */
	static
	{
		char[] chars = "".toCharArray();
		for (int j = 0; j < chars.length; j++)
		{
			char l;
			switch (j % 5)
			{
			case 0: l = '~'; break;
			case 1: l = '2'; break;
			case 2: l = '1'; break;
			case 3: l = '\006'; break;
			default: l = 'b'; break;
			}
			chars[j] = (char)(chars[j] ^ l);
		}
		message = (new String(chars)).intern();
	}
}
