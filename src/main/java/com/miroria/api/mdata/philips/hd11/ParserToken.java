package com.miroria.api.mdata.philips.hd11;

/*************************************************************************
 *
 * Class to hold a token passed from Parser and matching a given context
 *
 ************************************************************************/
class ParserToken
{
	boolean matched = false;
	String name = null;
	String value = null;
	final Parser parser;

	private static final String marker = decode("");


	/*************************************************************************
	 *
	 * Decodes a string by an XOR with a repeating five value key
	 *
	 ************************************************************************/
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 70;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 41;
					break;
				default:
					key = 32;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}


	/*************************************************************************
	 *
	 * Token constructor
	 *
	 * @param name
	 *          name of the token
	 * @param value
	 *          of the given token
	 * @param token
	 *          compared with the marker to set the matched flag
	 *
	 ************************************************************************/
	ParserToken(Parser parser, String name, String token, String value)
	{
		this.parser = parser;
		this.name = name;
		this.value = value;
		matched = (token != null) && token.equals(marker);

	}

}
