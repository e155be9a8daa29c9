package com.miroria.api.calculator;

class ParseNumberFunction implements Function
{
	
	/**
	 * Parsing a formatted number.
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
		result.Assign();
		
		Variable v = new Variable(result.context);
		v.Evaluate(data);
		
		try
		{
			result.Assign(Double.parseDouble(v.toString()));
		}
		catch(NumberFormatException e)
		{
			// don't set result
		}
		return true;
	}
	
}
