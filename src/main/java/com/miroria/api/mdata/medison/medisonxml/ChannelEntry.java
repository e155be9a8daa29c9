/*
 * Holds one configured channel: the label that values are stored under, a fetus flag of 0 or 1,
 * and an entry type that falls back to the class default when none is given.
 */
package com.miroria.api.mdata.medison.medisonxml;

class ChannelEntry
{
	private static final String defaultType;
	final Parser parser;
	String label;
	int fetus;
	String type;
	static
	{
		// the string is stored XOR-encoded
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 51;
					break;
				case 1:
					key = 83;
					break;
				case 2:
					key = 27;
					break;
				case 3:
					key = 39;
					break;
				default:
					key = 81;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		defaultType =
			new String(chars).intern();
	}


	ChannelEntry(Parser parser, String label, int fetus, String type)
	{
		this.parser = parser;
		this.label = label;
		this.fetus = fetus;
		this.type = type;
		// With trace mode off, only a null type is replaced by the default; with it on, the given
		// type is always discarded.
		int localTrace = Parser.traceMode;
		if (localTrace == 0)
		{
			if (this.type == null)
			{
				this.type = defaultType;
			}
		}
		else
		{
			this.type = defaultType;
		}
	}
}
