/*
 * Echoes MLLP traffic to standard output: read gets chunks from the input reader, and write gets
 * single bytes from the output stream. The shared column field records whether the current console
 * line holds input (1), output (2) or nothing yet (0). A direction prefix is printed only when the
 * direction changes, and a carriage return ends the line.
 */
package com.miroria.app.interfaces.hl7;

class ConsoleMonitor implements IOMonitor
{
	int		column	= 0;

	
	@Override
	public void
		read(char	c[], int len)
	{
		// A non-positive length, such as the -1 end-of-stream count, prints nothing and resets the
		// line state.
		if(len <= 0)
		{
			column = 0;
			return;
		}

		if(column != 1)
		{
			column = 1;
			System.out.print(strings[1]);
		}

		for(int	i = 0; i < len; ++i)
		{
			// Codes 30 and up print as characters and lower ones print as their number, so CR
			// prints as 13 and then starts a new line.
			if(c[i] >= 30)
			{
				System.out.print(c[i]);
			}
			else
			{
				System.out.print(""	+ (int) c[i]	+ "");

				if(c[i] == 13)
				{
					column = 0;
					System.out.println();
				}
			}
		}
	}

	
	@Override
	public void
		write(int c)
	{
		if(column	!= 2)
		{
			column = 2;
			System.out.print(strings[0]);
		}

		if(c >= 30)
		{
			System.out.print((char) c);
			return;
		}

		System.out.print("" + c + "");
		if(c != 13)
		{
			return;
		}
		column = 0;
		System.out.println();
	}

    private static final String[] strings;
    static {
        String[] encoded = { "", "" };
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
    }

    /** Undoes the character masking of a stored string. */
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int mask;
            switch (pos % 5) {
                case 0:
                    mask = 5;
                    break;
                case 1:
                    mask = 105;
                    break;
                case 2:
                    mask = 8;
                    break;
                case 3:
                    mask = 55;
                    break;
                default:
                    mask = 102;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ mask);
        }
        return new String(chars).intern();
    }


}
