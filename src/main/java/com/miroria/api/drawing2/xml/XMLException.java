/*
 * Checked IOException subtype declared by loadXML, so XML load failures are handled like I/O
 * errors.
 */
package com.miroria.api.drawing2.xml;

import java.io.IOException;

public class XMLException extends IOException
{
	private static final long serialVersionUID = 2601031635466055501L;

	public XMLException()
	{
	}

	public XMLException(String msg)
	{
		super(msg);
	}
}
