/*
 * Shows another table model's rows in an order sorted by a list of column keys, without copying
 * the data. Every cell read or write maps its view row to a model row through a lazily built array
 * of SortRow objects. Changing the sort keys or the model drops that array, so the next read sorts
 * again. A listener on the model and a click handler on the header feed changes back into the
 * sorter.
 */
package com.miroria.api.controls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * A table model that shows the rows of another model sorted by one or more columns. A click on
 * a column header of the table cycles that column through ascending (1), descending (-1) and
 * unsorted (0); with CTRL held the other columns keep their sorting.
 */
public class TableSorter extends AbstractTableModel
	{
	protected TableModel tableModel;

	/** the sort keys, first the most significant */
	List<SortKey> sortingColumns = new ArrayList<SortKey>();

	/** the view row of each model row, or null until it is needed */
	int[] modelToView;

	/**
	 * The model row for each view position, built by getViewToModel; null means the order must be
	 * computed again.
	 */
	private SortRow[] viewToModel;

	private JTableHeader tableHeader;

	/**
	 * Both listeners are made once and reused, so the setters can remove the same instances from
	 * an old model or header.
	 */
	private final SortingTableModelListener modelListener = new SortingTableModelListener(this);

	private final TableHeaderClickHandler headerListener = new TableHeaderClickHandler(this);

	public TableSorter(TableModel tableModel)
		{
		setTableModel(tableModel);
		}

	public TableSorter(TableModel tableModel, JTableHeader tableHeader)
		{
		this(tableModel);
		setTableHeader(tableHeader);
		}

	/**
	 * Moves the listener to the new model, drops the cached order and fires a structure change;
	 * the sort keys themselves are kept.
	 */
	public void setTableModel(TableModel model)
		{
		if (tableModel != null)
			tableModel.removeTableModelListener(modelListener);
		tableModel = model;
		if (tableModel != null)
			tableModel.addTableModelListener(modelListener);
		clearSortingState();
		fireTableStructureChanged();
		}

	public void setTableHeader(JTableHeader header)
		{
		if (tableHeader != null)
			{
			tableHeader.removeMouseListener(headerListener);
			if (tableHeader.getDefaultRenderer() instanceof SortHeaderRenderer)
				return;
			}
		tableHeader = header;
		if (tableHeader != null)
			{
			tableHeader.addMouseListener(headerListener);
			tableHeader.setDefaultRenderer(new SortHeaderRenderer(this, tableHeader.getDefaultRenderer()));
			}
		}

	public boolean isSorting()
		{
		return !sortingColumns.isEmpty();
		}

	private SortKey getSortKey(int column)
		{
		for (SortKey key : sortingColumns)
			if (key.column == column)
				return key;
		return null;
		}

	public int getSortingStatus(int column)
		{
		SortKey key = getSortKey(column);
		return key == null ? 0 : key.sortOrder;
		}

	/**
	 * Removing the old key and appending the new one makes a re-sorted column the least
	 * significant key: keys on columns [2, 5], then setSortingStatus(2, -1), give [5, 2]. Status 0
	 * only removes the key.
	 */
	public void setSortingStatus(int column, int status)
		{
		SortKey key = getSortKey(column);
		if (key != null)
			sortingColumns.remove(key);
		if (status != 0)
			sortingColumns.add(new SortKey(column, status));
		sortingStatusChanged();
		}

	/** Drops every sort key. */
	public void clearSortingStates()
		{
		sortingColumns.clear();
		sortingStatusChanged();
		}

	/** Drops the sort key of every column and tells the table. */
	public void cancelSorting()
		{
		sortingColumns.clear();
		sortingStatusChanged();
		}

	/** Forgets the computed order, so that it is sorted again when next read. */
	public void clearSortingState()
		{
		viewToModel = null;
		modelToView = null;
		}

	private void sortingStatusChanged()
		{
		clearSortingState();
		fireTableDataChanged();
		if (tableHeader != null)
			tableHeader.repaint();
		}

	public Icon getHeaderRendererIcon(int column, int size)
		{
		SortKey key = getSortKey(column);
		if (key == null)
			return null;
		// The key's position in the list is passed as its rank, 0 for the most significant;
		// sortOrder -1 marks descending.
		return new SortArrowIcon(key.sortOrder == -1, size, sortingColumns.indexOf(key));
		}

	@SuppressWarnings("unchecked")
	protected Comparator<Object> getComparator(int column)
		{
		// Columns whose declared class is Comparable compare naturally; any other class compares
		// through toString.
		Class<?> type = tableModel.getColumnClass(column);
		if (Comparable.class.isAssignableFrom(type))
			return (Comparator<Object>)(Comparator<?>)new NaturalOrderComparator();
		return (Comparator<Object>)(Comparator<?>)new ToStringComparator();
		}

	private SortRow[] getViewToModel()
		{
		if (viewToModel == null)
			{
			// Each SortRow remembers its model row; with no sort keys the array stays in model
			// order, so view and model rows match.
			int rows = tableModel.getRowCount();
			SortRow[] order = new SortRow[rows];
			for (int row = 0; row < rows; row++)
				order[row] = new SortRow(this, row);
			if (isSorting())
				Arrays.sort(order);
			viewToModel = order;
			}
		return viewToModel;
		}

	public int modelIndex(int viewIndex)
		{
		return getViewToModel()[viewIndex].getRow();
		}

	public int[] getModelToView()
		{
		if (modelToView == null)
			{
			// Inverts the view order: if view row 0 holds model row 2, then modelToView[2] is 0.
			SortRow[] order = getViewToModel();
			modelToView = new int[order.length];
			for (int i = 0; i < order.length; i++)
				modelToView[order[i].getRow()] = i;
			}
		return modelToView;
		}

	public int getRowCount()
		{
		return tableModel == null ? 0 : tableModel.getRowCount();
		}

	public int getColumnCount()
		{
		return tableModel == null ? 0 : tableModel.getColumnCount();
		}

	@Override
	public String getColumnName(int column)
		{
		return tableModel.getColumnName(column);
		}

	@Override
	public Class<?> getColumnClass(int column)
		{
		return tableModel.getColumnClass(column);
		}

	@Override
	public boolean isCellEditable(int row, int column)
		{
		// Row arguments here are view positions, translated through modelIndex before they reach
		// the model.
		return tableModel.isCellEditable(modelIndex(row), column);
		}

	public Object getValueAt(int row, int column)
		{
		return tableModel.getValueAt(modelIndex(row), column);
		}

	@Override
	public void setValueAt(Object value, int row, int column)
		{
		tableModel.setValueAt(value, modelIndex(row), column);
		}
	}
