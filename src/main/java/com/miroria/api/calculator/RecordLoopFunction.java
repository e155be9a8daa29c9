/*
 * Evaluates an expression against the records of a loop table, one record index at a time, until
 * it yields true, then restores the record positions and ends temporary-move mode.
 */
package com.miroria.api.calculator;

class RecordLoopFunction implements Function
{
	private final static String strings[] = { "", "", "" };
	
	@Override
	public boolean execute(String data, Variable result) throws CalcException
	{
		result.Assign();
		
		String tmp = strings[0];
		
		int flags = 0;
		// Text after the first comma names the loop table; the part before it holds the table and
		// the expression.
		int x = data.indexOf(',');
		if(x > 0)
		{
			tmp = data.substring(x + 1).trim();
			int y = tmp.indexOf(""); // and more param
			if(y > 0)
			{
				String fl = tmp.substring(y + 1).trim();
				if(fl.startsWith("")) flags |= 1;
				tmp = tmp.substring(0, y);
			}
			data = data.substring(0, x).trim();
		}
		
		int p = data.indexOf('.');
		if(p < 1) throw new CalcException(strings[2], strings[1]);
		String table = data.substring(0, p).trim();
		String f2 = data.substring(p + 1).trim();
		
		int bnr = -1;
		if(!table.equalsIgnoreCase(tmp))
		{
			bnr = result.context.records.getCurrentRecord(table);
		}
		int rec = result.context.records.getCurrentRecord(tmp);
		
		// With flag bit 1 the loop covers all records, e.g. 10, instead of the 3 before current
		// record 3.
		if((flags & 1) != 0)
		{
			rec = result.context.records.getRecordCount(tmp);
		}
		int max = rec;
		result.context.records.setTempMove(true, true);
		
		for(int i = 0; i < max; i++)
		{
			result.context.records.setCurrentRecord(tmp, i);
			// loop till expression is true
			if(bnr >= 0)
			{
				result.context.records.setCurrentRecord(table, bnr);
			}
			boolean br = result.Evaluate(f2);
			if(br) break;
			// Clearing a false outcome leaves the result unassigned when no record matches.
			result.Assign();
		}
		result.context.records.setCurrentRecord(tmp, rec);
		if(bnr >= 0)
		{
			result.context.records.setCurrentRecord(table, bnr);
		}
		result.context.records.setTempMove(false, false);
		return true;
	}
	
}
