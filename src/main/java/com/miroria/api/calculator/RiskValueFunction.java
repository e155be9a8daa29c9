package com.miroria.api.calculator;

import org.talrilia.Trim1Risk;

class RiskValueFunction implements Function
{
	private static final String errorPrefix = "";
	
	/**
	 * Get normalized risk value.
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
		boolean f = false;
		result.Assign();
		
		// sign of the optional second parameter
		int logOpt = 0;
		int x = data.indexOf(',');
		if(x > 0)
		{
			String temp = data.substring(x + 1).trim();
			data = data.substring(0, x).trim();
			
			float offset = Float.parseFloat(temp);
			int fi = offset < 0 ? -1 : offset == 0 ? 0 : 1;
			if(!f)
			{
				if(fi < 0)
				{
					logOpt = -1;
					f = true;
				}
			}
			if(!f)
			{
				fi = offset > 0 ? 1 : offset == 0 ? 0 : -1;
			}
			if(!f)
			{
				if(fi > 0)
				{
					logOpt = 1;
				}
			}
		}
		
		Trim1Risk instance = Trim1Risk.getRisk();
		if(instance != null)
		{
			// no calculation is done if the instance is not available !!!
			try
			{
				double val = instance.ntValue(Float.parseFloat(data), logOpt);
				if(val > 0.0) result.Assign(val);
			}
			catch(Exception e)
			{
				throw new CalcException(errorPrefix + data);
			}
		}
		return true;
		
	}
	
}
