/*
 * Byte buffer that XMLSerializableImpl.toXMLString writes XML into, then decodes its written bytes
 * to a String with a charset fixed once at class load.
 */
package com.miroria.api.drawing2.xml;

import com.miroria.api.utils.ErrorReport;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

class XMLStringBuffer extends ByteArrayOutputStream
{
	final XMLSerializableImpl owner;

	XMLStringBuffer(XMLSerializableImpl owner, int size)
	{
		super(size);
		this.owner = owner;
	}

	@Override
	public String toString()
	{
		String str = null;
		try
		{
			// Decodes only the first count bytes, the part written so far; if the charset is
			// unsupported, the error is reported and null is returned.
			str = new String(buf, 0, count, charsetName);
		} catch (UnsupportedEncodingException e)
		{
			ErrorReport.process(e);
		}
		return str;
	}

	private static final String charsetName;

	static
	{
		// the charset name is stored XOR-encoded
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
			case 0:
				key = 118;
				break;
			case 1:
				key = 19;
				break;
			case 2:
				key = 57;
				break;
			case 3:
				key = 22;
				break;
			default:
				key = 66;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		charsetName = new String(chars).intern();
	}
}
