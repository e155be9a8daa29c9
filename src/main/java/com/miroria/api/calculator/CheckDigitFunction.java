package com.miroria.api.calculator;

import com.miroria.api.utils.Lang;

class CheckDigitFunction implements Function
{
	private static final String countryCode = "";
	
	/**
	 * Check the check digit of a ten digit number.
	 * 
	 * @param data
	 *            parameter string
	 * @param result
	 *            result variable
	 * 
	 */
	@Override
	public boolean execute(final String data, final Variable result) throws CalcException
	{
		Variable tod = result;
		tod.Assign();
		
		Variable v = new Variable(tod.context);
		v.Evaluate(data);
		if(v.getType() == 0)
		{
			tod.Assign(true);
			return true;
		}
		String cc = Lang.getCurrentLocale().getCountry();
		if(!cc.equals(countryCode))
		{
			// the check is only done for one country
			tod.Assign(true);
			return true;
		}
		
		// check suffix digit
		if(v.getType() == 2)
		{
			String s = v.toString();
			s = s.replace(" ", "");
			int m[] = new int[10];
			int n = 0;
			for(int i = 0; i < s.length(); i++)
			{
				char c = s.charAt(i);
				if(Character.isWhitespace(c)) continue; // ignore whitespace
				if((n >= 10) || !Character.isDigit(c))
				{
					break;
				}
				m[n++] = c - 0x30;
			}
			if(n == 10)
			{
				// all digits equal: not a valid number
				boolean f2 = true;
				for(int i = 1; i < n; i++)
				{
					if(m[i] != m[i - 1])
					{
						f2 = false;
						break;
					}
				}
				if(f2)
				{
					tod.Assign(false);
					return true;
				}
				// weighted modulo 11 check digit
				int b = 0;
				for(int i = 0; i < 9; ++i)
				{
					b += m[i] * (10 - i);
				}
				b = 11 - b % 11;
				if(b != 10)
				{
					if(b == 11) b = 0;
					if(b == m[9]) tod.Assign(true);
				}
			}
		}
		
		return true;
	}
	
}
