/*
 * Checks whether a name and value pair is one of a fixed table of accepted pairs. The table is a
 * static string array built once when the class loads, and check refers to its entries by index. A
 * matching pair yields defaultValue and any other pair yields null.
 */
package com.miroria.api.data;

/**
 * Checks name and value pairs against a fixed set of accepted combinations.
 * <p/>
 */
class NameResolver implements StringChecker
{
	/**
	 * Kept from the constructor; check does not read it.
	 */
	final RecordTree owner;
	/**
	 * Starts as STRINGS[0] and is what check returns for every accepted pair, so changing it
	 * changes every successful result.
	 */
	String defaultValue;
	
	private static final String[] STRINGS;
	
	/**
	 * Each encoded entry is decoded into the slot with the same index, so reordering the encoded
	 * array would change which pairs check accepts.
	 */
	static  // obfuscated string initialization.
	{
		final String[] encoded = {
			"", "", "", "", "",
			"", "", "", "", "",
			"", "", "", "", ""
		};
		final String[] s = new String[encoded.length];
		
		for (int n = 0; encoded.length > n; ++n)
		{
			final char[] chars = encoded[n].toCharArray();
			final int k = chars.length;
			
			for (int i = 0; k > i; ++i)
			{
				// The key repeats every five characters; for example, character 7 gives 7 % 5 = 2
				// and is XORed with 'c'.
				switch (i % 5)
				{
					case  0: chars[i] ^= '`';
					break;
					case  1: chars[i] ^= 29;
					break;
					case  2: chars[i] ^= 'c';
					break;
					case  3: chars[i] ^= '1';
					break;
					default: chars[i] ^= ' ';
					break;
				}
			}
			s[n] = new String(chars).intern();
		}
		STRINGS = s;
	}
	
	NameResolver(RecordTree owner)
	{
		this.owner = owner;
		this.defaultValue = STRINGS[0];
	}
	
	/**
	 * Name STRINGS[5] accepts values 9, 14 and 1; name 13 accepts 10, 3, 8, 7, 6, 2 and 12; name
	 * 11 accepts 9 and 4. All matching ignores case, and a null Sn throws NullPointerException.
	 */
	@Override
	public String check(String Sn, String Sv)
	{
		String use = null;
		boolean rc = false;

		do
		{
			rc = Sn.equalsIgnoreCase(STRINGS[5]);
			if (rc)
			{
				rc = Sv.equalsIgnoreCase(STRINGS[9]);
				if (rc)
				{
					return defaultValue;
				}
				// Testing the name again keeps rc true, so the next value test for the same name
				// still runs.
				rc = Sn.equalsIgnoreCase(STRINGS[5]);
			}
			else
			{
				rc = Sn.equalsIgnoreCase(STRINGS[5]);
			}
			if (rc)
			{
				rc = Sv.equalsIgnoreCase(STRINGS[14]);
				if (rc)
				{
					return defaultValue;
				}
				rc = Sn.equalsIgnoreCase(STRINGS[5]);
			}
			else
			{
				rc = Sn.equalsIgnoreCase(STRINGS[5]);
			}
			if (rc)
			{
				rc = Sv.equalsIgnoreCase(STRINGS[1]);
				if (rc)
				{
					return defaultValue;
				}
				// The tests move on to the next name group here.
				rc = Sn.equalsIgnoreCase(STRINGS[13]);
			}
			else
			{
				rc = Sn.equalsIgnoreCase(STRINGS[13]);
			}
			if (rc)
			{
				rc = Sv.equalsIgnoreCase(STRINGS[10]);
				if (rc)
				{
					return defaultValue;
				}
				rc = Sn.equalsIgnoreCase(STRINGS[13]);
			}
			else
			{
				rc = Sn.equalsIgnoreCase(STRINGS[13]);
			}
			if (rc)
			{
				rc = Sv.equalsIgnoreCase(STRINGS[3]);
				if (rc)
				{
					return defaultValue;
				}
				rc = Sn.equalsIgnoreCase(STRINGS[13]);
			}
			else
			{
				rc = Sn.equalsIgnoreCase(STRINGS[13]);
			}
			if (rc)
			{
				rc = Sv.equalsIgnoreCase(STRINGS[8]);
				if (rc)
				{
					return defaultValue;
				}
				rc = Sn.equalsIgnoreCase(STRINGS[13]);
			}
			else
			{
				rc = Sn.equalsIgnoreCase(STRINGS[13]);
			}
			if (rc)
			{
				rc = Sv.equalsIgnoreCase(STRINGS[7]);
				if (rc)
				{
					return defaultValue;
				}
				rc = Sn.equalsIgnoreCase(STRINGS[13]);
			}
			else
			{
				rc = Sn.equalsIgnoreCase(STRINGS[13]);
			}
			if (rc)
			{
				rc = Sv.equalsIgnoreCase(STRINGS[6]);
				if (rc)
				{
					return defaultValue;
				}
				rc = Sn.equalsIgnoreCase(STRINGS[13]);
			}
			else
			{
				rc = Sn.equalsIgnoreCase(STRINGS[13]);
			}
			if (rc)
			{
				rc = Sv.equalsIgnoreCase(STRINGS[2]);
				if (rc)
				{
					return defaultValue;
				}
				rc = Sn.equalsIgnoreCase(STRINGS[13]);
			}
			else
			{
				rc = Sn.equalsIgnoreCase(STRINGS[13]);
			}
			if (rc)
			{
				rc = Sv.equalsIgnoreCase(STRINGS[12]);
				if (rc)
				{
					return defaultValue;
				}
				rc = Sn.equalsIgnoreCase(STRINGS[11]);
			}
			else
			{
				rc = Sn.equalsIgnoreCase(STRINGS[11]);
			}
			if (rc)
			{
				rc = Sv.equalsIgnoreCase(STRINGS[9]);
				if (rc)
				{
					return defaultValue;
				}
				rc = Sn.equalsIgnoreCase(STRINGS[11]);
			}
			else
			{
				rc = Sn.equalsIgnoreCase(STRINGS[11]);
			}
			if (rc)
			{
				// Unlike the earlier pairs, this last pair does not return inside its test; a
				// match falls through and sets use below.
				rc = Sv.equalsIgnoreCase(STRINGS[4]);
			}
			if (!rc)
			{
				return use;
			}
			use = defaultValue;


		}
		while (false);

		return use;
	}
}
