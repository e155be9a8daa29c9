/*
 * Builds a full name from two values read from the result's record tree, choosing their order by
 * the name setting and the locale language and joining them with one blank.
 */
package com.miroria.api.calculator;

import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.Lang;

class FullNameFunction implements Function
{
	private final static String strings[] = { "", "", "" };
	
	/**
	 * Build an appropriate string containing a full name
	 * 
	 * @param data
	 *            parameter string
	 * @param result
	 *            result variable
	 * 
	 */
	@Override
	public boolean execute(String data, Variable result) throws CalcException
	{
		RecordTree tree = result.getData();
		Variable zweit = tree.get(strings[0], null);
		Variable erst = tree.get(strings[1], null);
		
		StringBuilder dmsg = new StringBuilder();
		boolean usefam;
		if(zweit != null)
		{
			// When the single-name setting holds and zweit exists, zweit alone becomes the result.
			usefam = Lang.isSingleName();
			if(usefam)
			{
				dmsg.append(zweit.toString());
				result.Assign(dmsg.toString());
				return false;
			}
		}
		String lang = Lang.getCurrentLocale().getLanguage();
		usefam = lang.equalsIgnoreCase(strings[2]);
		// For the matching language zweit precedes erst; in every other language erst comes first.
		if(usefam)
		{
			if(zweit != null)
			{
				dmsg.append(zweit.toString());
			}
			if(erst != null)
			{
				// The blank is added only after earlier text, so a lone value gets no separator.
				if(dmsg.length() > 0)
				{
					dmsg.append(' '); // blank separator
				}
				dmsg.append(erst.toString());
			}
			result.Assign(dmsg.toString());
			return false;
		}
		if(erst != null)
		{
			dmsg.append(erst.toString());
		}
		if(zweit != null)
		{
			if(dmsg.length() > 0)
			{
				dmsg.append(' '); // blank separator
			}
			dmsg.append(zweit.toString());
		}
		result.Assign(dmsg.toString());
		return false;
	}
	
}
