package com.miroria.api.controls;

/**
 * A sort key: a column and the direction in which it is sorted.
 */
class SortKey
	{
	int column;
	int sortOrder;

	public SortKey(int column, int sortOrder)
		{
		this.column = column;
		this.sortOrder = sortOrder;
		}
	}
