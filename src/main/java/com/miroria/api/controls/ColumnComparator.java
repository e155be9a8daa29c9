/*
 * Orders table rows, given as model row indices, by each row's value in one column of a
 * SortableTableModel. sortColumn and ascending are read on every call, so callers set them before
 * sorting. The main compare chooses a comparison from the first value's runtime class, then
 * negates the result for descending order.
 */
package com.miroria.api.controls;

import com.miroria.api.utils.ATime;

import java.text.CollationKey;
import java.util.Comparator;
import java.util.Date;

/**
 * Column-based {@link Comparator}
 */
class ColumnComparator implements Comparator<Integer>
	{
	int sortColumn;
	boolean ascending;
	CollationKey[] collationKeys;

	final SortableTableModel sortableModel;

	ColumnComparator(SortableTableModel sortableModel)
		{
		this.sortableModel = sortableModel;
		sortColumn = 0;
		ascending = true;
		collationKeys = new CollationKey[2];
		}

	/** @see java.util.Comparator#compare(java.lang.Object, java.lang.Object) */
	public int compare(Integer row1, Integer row2)
		{
		final Object o1 = sortableModel.getValueAt(row1, sortColumn);
		final Object o2 = sortableModel.getValueAt(row2, sortColumn);
		int result = 0;
		// A null value sorts before any non-null one, and two nulls are equal. The sign is still
		// flipped below for descending order.
		if (o1 == null || o2 == null)
			{
			if (o1 == null && o2 == null)
				{
				result = 0;
				}
			else if (o1 == null)
				{
				result = -1;
				}
			else
				{
				result = 1;
				}
			}
		else
			{
			final Class<?> type = o1.getClass();
			// Only classes whose direct superclass is Number, such as Integer or Double, match
			// here. The type comes from o1 alone. Values that match no branch leave result at 0
			// and so compare equal.
			if (type.getSuperclass() == Number.class)
				{
				result = compare((Number)o1, (Number)o2);
				}
			else if (o1 instanceof Date)
				{
				result = compare((Date)o1, (Date)o2);
				}
			else if (o1 instanceof ATime)
				{
				result = compare(((ATime)o1).getTime(), ((ATime)o2).getTime());
				}
			else if (type == Boolean.class)
				{
				result = compare((Boolean)o1, (Boolean)o2);
				}
			else if (o1 instanceof String)
				{
				collationKeys[0] = sortableModel.myCollator.getCollationKey((String)o1);
				collationKeys[1] = sortableModel.myCollator.getCollationKey((String)o2);
				result = collationKeys[0].compareTo(collationKeys[1]);
				}
			}
		if (ascending)
			{
			return result;
			}
		else
			{
			return -result;
			}
		}

	/** compare two {@link Number}s */
	public int compare(Number o1, Number o2)
		{
		// Both values are widened to double, so Integer 3 against Long 5 compares 3.0 with 5.0 and
		// returns -1. A NaN fails both tests and returns 0.
		final double n1 = o1.doubleValue();
		final double n2 = o2.doubleValue();
		if (n1 < n2)
			{
			return -1;
			}
		else if (n1 > n2)
			{
			return 1;
			}
		else
			{
			return 0;
			}
		}

	/** compare two {@link Date}s */
	public int compare(Date o1, Date o2)
		{
		final long t1 = o1.getTime();
		final long t2 = o2.getTime();
		if (t1 < t2)
			{
			return -1;
			}
		else if (t1 > t2)
			{
			return 1;
			}
		else
			{
			return 0;
			}
		}

	/** compare two {@link Boolean}s */
	public int compare(Boolean o1, Boolean o2)
		{
		// false sorts before true: compare(false, true) maps the values to 0 and 1 and returns -1.
		final int b1 = (o1.booleanValue() ? 1 : 0);
		final int b2 = (o2.booleanValue() ? 1 : 0);
		if (b1 == b2)
			{
			return 0;
			}
		else if (b1 != 0)
			{
			return 1;
			}
		else
			{
			return -1;
			}
		}
	}
