/*
 * Reader over the socket input that passes each chunk read through read(char[]), including the -1
 * end-of-stream count, to SimpleMLLP's static monitor when one is set.
 */
package com.miroria.app.interfaces.hl7;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class MllpInputReader extends InputStreamReader
{
	MllpInputReader(SimpleMLLP listener, InputStream i)
	{
		super(i);
		
		owner	=	listener;
	}
	

	final SimpleMLLP	owner;

	@Override
	public int
		read(char[] cbuf) throws IOException
	{
		int		n;
		n	= super.read(cbuf);
		if(SimpleMLLP.monitor != null)
		{	
			SimpleMLLP.monitor.read(cbuf, n);
		}

		return(n);
	}
}
