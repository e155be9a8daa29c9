/*
 * Buffered socket output that echoes every byte written through either write overload to
 * SimpleMLLP's static monitor when one is set.
 */
package com.miroria.app.interfaces.hl7;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class MllpOutputStream extends BufferedOutputStream
{
	MllpOutputStream(SimpleMLLP listener,OutputStream out, int size)
	{
		super(out, size);

		owner	= listener;
	}


	final SimpleMLLP		owner;

	@Override
	public void
		write(int c) throws IOException
	{
		super.write(c);
		if(SimpleMLLP.monitor != null)
		{
			SimpleMLLP.monitor.write(c);
		}
	}

	@Override
	public void
		write(byte[] b, int off, int len) throws IOException
	{
		super.write(b, off, len);

		if(SimpleMLLP.monitor != null)
		{
			for(int i = 0; i < len; ++i)
			{
				// Bytes are signed, so values from 128 up reach the monitor as negative numbers;
				// for example, 0xC3 arrives as -61.
				SimpleMLLP.monitor.write(b[off+i]);
			}
		}
	}
}
