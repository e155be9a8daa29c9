package com.miroria.api.calculator;

import com.miroria.api.chart.Chart;

class ChartValueFunction implements Function
{
	private final static String strings[] = { "", "" };
	
	/**
	 * Get a value from a chart.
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
		result.Assign();
		
		int x = data.lastIndexOf(',');
		// the chart name may contain commas, the value is the last parameter
		if(x < 1) throw new CalcException(strings[1], strings[0]);
		String str = data.substring(0, x);
		String par = data.substring(x + 1);
		Variable v = new Variable(result.context);
		v.Evaluate(par);
		if(v.getType() == 1)
		{
			Chart c = Chart.getChart(str, result.context);
			if(c != null)
			{
				if(c.isValid())
				{
					result.Assign(c.getX(v.toDouble(), 0));
					return result.isTrue();
				}
			}
		}
		return false;
	}
	
}
