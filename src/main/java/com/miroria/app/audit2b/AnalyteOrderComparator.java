package com.miroria.app.audit2b;

import java.text.Collator;
import java.util.Comparator;

/**
 * Comparator that always orders one translated label first,
 * followed by the remaining entries sorted with the default collator.
 */
class AnalyteOrderComparator implements Comparator<String>
{
	/** Translated label that always sorts first. */
	String firstLabel = AuditFrame.resources.getString(AnalyteOrderComparator.labelKey);
	private static final String labelKey = decode("");

	private static String decode(String s2)
	{
		char ac[] = s2.toCharArray();
		for(int k = 0; k < ac.length; k++)
		{
			int i;
			switch(k%5)
			{
			case 0: // '\0'
				i = 17;
				break;

			case 1: // '\001'
				i = 8;
				break;

			case 2: // '\002'
				i = 121;
				break;

			case 3: // '\003'
				i = 97;
				break;

			default:
				i = 70;
				break;
			}
			ac[k] = (char)(ac[k] ^ i);
		}
		return (new String(ac)).intern();
	}

	/**
	 * Compares two strings.
	 *
	 * @param s  the first string
	 * @param s1 the second string
	 * @return -1 when {@code s} is the first label, 1 when {@code s1} is,
	 *         otherwise the collator's result
	 */
	@Override
	public int compare(String s, String s1)
	{
		if(s.equals(firstLabel))
			return -1;
        if(s1.equals(firstLabel))
			return 1;
		return Collator.getInstance().compare(s, s1);
	}
}
