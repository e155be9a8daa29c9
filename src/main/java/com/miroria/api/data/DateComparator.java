package com.miroria.api.data;

import com.miroria.api.calculator.Variable;

import java.sql.Date;
import java.util.Comparator;

/**
 * Comparator implementation.
 * <p/>
 */
class DateComparator implements Comparator<DataSet>
{
	String dateField;

	public DateComparator(String dateField)
	{
		this.dateField = dateField;
	}

	@Override
	public int compare(DataSet itemOne, DataSet itemTwo)
	{
        // Initialize.
		int countOne;
		int countTwo;
		Date date1;
		Date date2;
		Variable varOne = null;
		Variable varTwo = null;

        // Extract the counts.
		countOne = itemOne.getCount();
		countTwo = itemTwo.getCount();
        // If the counts are different return the difference.
		if (countOne != countTwo)
		{
			return countOne - countTwo;
		}
        // Get the variables one and two.
		varOne = itemOne.getVariable(dateField, null);
		varTwo = itemTwo.getVariable(dateField, null);
        // If dateOne is null then
        //   if dateTwo is null return zero.
        // elseif is not null then return 1;
		if (null == varOne)
		{
			if (null == varTwo)
			{
				return 0;
			}
			else
			{
				return 1;
			}
		}
        // Else if dateTwo is null return -1.
		else if (null == varTwo)
		{
			return -1;
		}
        // Else both dates are not null so create dateOne and dateTwo from the variable.
		date1 = Date.valueOf(varOne.toString());
		date2 = Date.valueOf(varTwo.toString());
        // If dateOne is after than dateTwo return 1.
		if (date1.after(date2))
		{
			return 1;
		}
        // if dateOne before dateTwo return -1.
		if (date1.before(date2))
		{
			return -1;
		}
		return 0;
	}

	/**
	 * @param obj the object to compare with.
	 * @return true if obj is a RecordView and the inherited equality holds, false otherwise.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof RecordView))
		{
			return false;
		}
		return super.equals(obj);
	}
}
