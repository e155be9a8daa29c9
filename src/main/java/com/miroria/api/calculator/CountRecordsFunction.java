package com.miroria.api.calculator;

class CountRecordsFunction implements Function
{
	private final static String strings[] = { "", "", "" };
	
	/**
	 * Evaluate an expression for the records of a list until it becomes
	 * true.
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
		
		int p = data.indexOf(',');
		if(p < 1) throw new CalcException(strings[1], strings[2]);
		String table = data.substring(0, p).trim();
		String f2 = data.substring(p + 1).trim();
		
		int bnr = -1;
		if(!table.equalsIgnoreCase(strings[0]))
		{
			bnr = result.context.records.getCurrentRecord(table);
		}
		int rec = result.context.records.getCurrentRecord(strings[0]);
		
		int max = rec;
		result.context.records.setTempMove(true, true);
		
		for(int i = 0; i < max; i++)
		{
			result.context.records.setCurrentRecord(strings[0], i);
			// loop till expression is true
			if(bnr >= 0)
			{
				result.context.records.setCurrentRecord(table, bnr);
			}
			boolean br = result.Evaluate(f2);
			if(br) break;
			result.Assign();
		}
		result.context.records.setCurrentRecord(strings[0], rec);
		if(bnr >= 0)
		{
			result.context.records.setCurrentRecord(table, bnr);
		}
		result.context.records.setTempMove(false, false);
		return true;
	}
	
}
