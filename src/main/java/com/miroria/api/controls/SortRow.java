/*
 * Wraps one model row index so rows can be sorted by the sorter's current sort keys. getRow
 * returns the index once the rows are ordered.
 */
package com.miroria.api.controls;

import java.util.List;

/**
 * An auxiliary comparator used to compare two rows.<br>
 * It is used to sort table's rows, depending on all columns from {@link SortKey}s.
 */
class SortRow implements Comparable<Object>
	{
	private int row;

	final TableSorter tableSorter;

	public SortRow(TableSorter tableSorter, int row)
		{
		this.tableSorter = tableSorter;
		this.row = row;
		}

	int getRow()
		{
		return row;
		}

	@SuppressWarnings("unchecked")
	public int compareTo(Object o)
		{
		int row1 = row;
		int row2 = ((SortRow)o).row;
		// Keys are tried in list order, and the first column where the two rows differ decides. A
		// result of 0 means the rows are equal in every sorted column.
		for (SortKey each : tableSorter.sortingColumns)
			{
			int column = each.column;
			Object o1 = tableSorter.tableModel.getValueAt(row1, column);
			Object o2 = tableSorter.tableModel.getValueAt(row2, column);
			int comparison = 0;
			if (o1 == null || o2 == null)
				{
				if (o1 == null && o2 == null)
					{
					comparison = 0;
					}
				else if (o1 == null)
					{
					comparison = -1;
					}
				else
					{
					comparison = 1;
					}
				}
			else
				{
				comparison = tableSorter.getComparator(column).compare(o1, o2);
				}
			if (comparison != 0)
				{
				// A sortOrder of -1 reverses the result, so nulls come first when ascending and
				// last when descending.
				return each.sortOrder == -1 ? -comparison : comparison;
				}
			}
		return 0;
		}
	}
