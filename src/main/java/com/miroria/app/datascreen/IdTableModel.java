/*
 * Read-only sortable table model behind a ButtonPanel's table, in which each row carries a hidden
 * integer id after its visible values. Rows are added together with their id. Id lookup,
 * selection, deletion and incremental search all work through the panel's table, moving its
 * selection and scrolling its viewport. Sorting first clears the panel's search field, so an old
 * search text does not stay over the new row order.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.SortableTableModel;
import com.miroria.api.utils.Lang;

import java.awt.Point;
import java.awt.Rectangle;
import java.text.Collator;
import java.util.Vector;

import javax.swing.JViewport;

class IdTableModel extends SortableTableModel
{
    final ButtonPanel panel;

    IdTableModel(ButtonPanel panel)
    {
		this.panel = panel;
	}

    @Override
	public boolean isCellEditable(int i, int j)
    {
        return false;
    }

	// the row id is stored in an extra column behind the visible ones
	public void addRow(Vector vector, int i)
	{
		// getId(int) reads the id at index getColumnCount(), so the id must be the vector's last
		// element; with 3 visible columns, it is stored at index 3.
		vector.add(new Integer(i));
		super.addRow(vector);
	}

	@Override
    public void sortByColumn(int i, boolean flag)
	{
		panel.searchField.setText("");
		super.sortByColumn(i, flag);
	}

	/**
	 * Selects the row whose hidden id equals i, scrolls it into view and returns true. If no row
	 * matches, selects the first row (when the table has any) and returns false.
	 */
	public boolean setId(int i)
	{
		boolean flag = DataFrame.DISABLED;
		boolean flag1 = false;
		for(int j = 0; j < getRowCount(); j++)
		{
			if(flag)
			{
				Rectangle rectangle = panel.table.getCellRect(j, 0, true);
                ((JViewport)panel.table.getParent()).scrollRectToVisible(rectangle);
				flag1 = true;
				break;
			}
			int k = getId(j);
            if(flag)
                break;
            if(k == i)
            {
                panel.table.setRowSelectionInterval(j, j);
				Rectangle rectangle1 = panel.table.getCellRect(j, 0, true);
                ((JViewport)panel.table.getParent()).scrollRectToVisible(rectangle1);
				flag1 = true;
				break;
            }
			if(flag)
				break;
		}

		if(!flag1)
		{
			if(!flag)
			{
                if(panel.table.getRowCount() > 0)
                    panel.table.setRowSelectionInterval(0, 0);
			}
			flag1 = false;
			return flag1;
        }
		
		flag1 = true;
		return flag1;
	}

	public int getId()
	{
        boolean flag = DataFrame.DISABLED;
        // Returns 0 when no row is selected; otherwise returns the hidden id of the selected row.
        int i = panel.table.getSelectedRow();
		if(!flag)
		{
			if(i < 0)
				return 0;
			i = getId(i);
		}
		
		return i;
	}

	public int getId(int i)
	{
		return ((Integer)super.getValueAt(i, getColumnCount())).intValue();
	}

	/**
	 * Removes the selected row and returns true, or returns false when nothing is selected.
	 */
	public boolean delete()
	{
		boolean flag = DataFrame.DISABLED;
        int i = panel.table.getSelectedRow();
		boolean flag1 = false;
		if(!flag)
		{
			if(i < 0)
			{
				flag1 = false;
				return flag1;
			}
			removeRow(i);
		}
		flag1 = true;
		return flag1;
	}

	public void removeAll()
	{
		// Removes rows one at a time from the top until the model is empty.
		for(boolean flag = DataFrame.DISABLED; getRowCount() > 0;)
        {
			removeRow(0);
			if(flag)
				break;
        }
    }

	// selects the first row whose value in column i is not less than the search text
	public void search(String s, int i, boolean flag)
	{
		boolean flag1 = DataFrame.DISABLED;
		if(!flag1)
		{
			if(getRowCount() == 0)
				return;
			// A negative column index falls back to column 0.
			if(i < 0)
				i = 0;
		} else
		{
			i = getRowCount();
		}
		Collator collator = Collator.getInstance(Lang.getCurrentLocale());
		// Both sides are lower-cased and the cell text is cut to the search length, so this is a
		// prefix compare under the current locale's collator. For example, searching "ma" against
		// "Mason" compares "ma" with "ma".
		s = s.toLowerCase();
		int j = s.length();
		int k = 0;
		int i1 = getRowCount();
		int j1 = 1;
		// When flag is set, rows are walked from last to first instead of first to last.
		if(flag)
		{
			k = i1 - 1;
			i1 = -1;
			j1 = -1;
		}
		for(int l = k; l != i1; l += j1)
		{
			String s1 = (String)getValueAt(l, i);
			if(flag1)
				break;
			if(s1 == null)
				continue;
			if(s1.length() > j)
				s1 = s1.substring(0, j);
			int k1 = collator.compare(s1.toLowerCase(), s);
			// Rows that sort before the search text are skipped. The first row equal to or after
			// it is selected, and the viewport is reset to the origin before scrolling so that row
			// lands in view.
			if(k1 < 0)
				continue;
	        panel.table.setRowSelectionInterval(l, l);
			Rectangle rectangle = panel.table.getCellRect(l, 0, true);
	        JViewport jviewport = (JViewport)panel.table.getParent();
			jviewport.setViewPosition(new Point(0, 0));
			jviewport.scrollRectToVisible(rectangle);
			return;
		}

		// When no row matches, the first row is selected and scrolled into view.
		if(!flag1)
			panel.table.setRowSelectionInterval(0, 0);
		Rectangle rectangle1 = panel.table.getCellRect(0, 0, true);
        ((JViewport)panel.table.getParent()).scrollRectToVisible(rectangle1);
	}
}
