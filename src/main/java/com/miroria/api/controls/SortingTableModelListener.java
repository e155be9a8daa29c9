package com.miroria.api.controls;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The main purpose of this listener is to pass changes when the model is sorted.
 */
class SortingTableModelListener implements TableModelListener
	{
	final TableSorter tableSorter;

	SortingTableModelListener(TableSorter tableSorter)
		{
		this.tableSorter = tableSorter;
		}

	public void tableChanged(TableModelEvent e)
		{
		if (!tableSorter.isSorting())
			{
			// If we're not sorting by anything, just pass the event along.
			tableSorter.fireTableChanged(e);
			return;
			}
		// If the table structure has changed, cancel the sorting and
		// pass the event along.
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
			{
			tableSorter.cancelSorting();
			tableSorter.fireTableChanged(e);
			return;
			}
		int column = e.getColumn();
		if (e.getFirstRow() == e.getLastRow())
			{
			if (column == TableModelEvent.ALL_COLUMNS)
				{
				tableSorter.clearSortingState();
				tableSorter.fireTableDataChanged();
				return;
				}
			else
				{
				final int sortingStatus = tableSorter.getSortingStatus(column);
				if (sortingStatus == 0)
					{
					if (tableSorter.modelToView != null)
						{
						// A single cell change in an unsorted column keeps the order;
						// only the row index is translated.
						int modelRow = tableSorter.getModelToView()[e.getFirstRow()];
						TableModelEvent e1 = new TableModelEvent(tableSorter, modelRow, modelRow, column, e.getType());
						tableSorter.fireTableChanged(e1);
						return;
						}
					else
						{
						tableSorter.clearSortingState();
						tableSorter.fireTableDataChanged();
						return;
						}
					}
				else
					{
					tableSorter.clearSortingState();
					tableSorter.fireTableDataChanged();
					}
				}
			}
		else
			{
			tableSorter.clearSortingState();
			tableSorter.fireTableDataChanged();
			}
		}
	}
