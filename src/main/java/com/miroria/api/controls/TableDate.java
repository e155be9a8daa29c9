package com.miroria.api.controls;

import java.sql.Date;
import java.text.DateFormat;

/**
 * Displays the date in a table
 */
public class TableDate extends Date
{
	/**
	 * Create a new object
	 */
	public TableDate(long value)
	{
		super(value);
	}

	/**
	 * Returns a short version of the date
	 * @return the date
	 */
	@Override
	public String toString()
	{
		return DateFormat.getDateInstance(DateFormat.SHORT).format(this);
	}

	/**
	 * Returns the date in ISO form (yyyy-mm-dd)
	 * @return the date
	 */
	public String toIso()
	{
		return super.toString();
	}
}
