/*
 * Table cell editor that edits a cell through a modal list dialog instead of an inline control.
 * When editing starts, it places a JDialog holding a ListEditor.DList at the table's screen
 * position and preselects the items named in the cell's string value. It then hands the dialog to
 * a CellUpdateTask queued on the event thread, and returns null as the in-cell component. The
 * dialog title comes from the resource key built in the static initializer.
 */
package com.miroria.app.datascreen;

import com.miroria.api.utils.AGlobal;

import java.awt.Component;
import java.awt.Point;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

class ListCellEditor extends DefaultCellEditor{

	final ListEditor editor;
	private static final String titleKey;
	
	public ListCellEditor(ListEditor eitor)
	{
		super(new JCheckBox());
		this.editor = eitor;
		// A single click starts editing.
		setClickCountToStart(1);
	}
	
	// opens the list in a modal dialog at the table's screen position
	@Override
	public Component getTableCellEditorComponent(JTable jtable, Object obj, boolean flag, int i, int j)
	{
		boolean flag1 = DataFrame.DISABLED;
		Point point = jtable.getLocation();
		SwingUtilities.convertPointToScreen(point, jtable);
		int k = point.x;
		if(!flag1)
		{
			// Negative screen coordinates are clamped to 0, so the dialog is not placed past the
			// top or left edge of the screen.
			if(k < 0)
				point.x = 0;
			k = point.y;
		}
		
		if(k < 0)
		{
			point.y = 0;
		}
		
		javax.swing.JDialog jdialog = new JDialog(AGlobal.getFrame(), DataFrame.getResource().getString(titleKey), true);
		ListEditor.DList dlist = editor.new DList();
		JScrollPane jscrollpane = new JScrollPane(dlist);
		jdialog.getContentPane().add(jscrollpane);
		dlist.selectItems((String)obj);
		jdialog.pack();
		jdialog.setLocation(point);
		// The dialog, list, table and cell position go to a CellUpdateTask queued with
		// invokeLater, so that work runs only after this call returns.
		SwingUtilities.invokeLater(new CellUpdateTask(this, jdialog, dlist, jtable, i, j));
		return null;
	}
	
	/**
	 * Builds the resource key by XOR-ing each character with a key that cycles through five
	 * values, chosen by the character's position modulo 5.
	 */
	static
	{
		char ac[] = "".toCharArray();
		int i = ac.length;
		int j = 0;
		int k = i;
		char ac1[] = ac;
		int l = i == 1 ? 0 : 1;
		do
		{
			if(l == 0)
			{
				char ac2[] = ac1;
				int i1 = j;
				do
				{
					char c = ac2[i1];
					int j1;
					switch(j % 5)
					{
					case 0:
						j1 = 89;
						break;
					case 1:
						j1 = 57;
						break;
					case 2:
						j1 = 37;
						break;
					case 3:
						j1 = 114;
						break;
					default:
						j1 = 85;
						break;
					}
					ac2[i1] = (char)(c ^ j1);
					j++;
					if(k != 0)
						break;
					ac2 = ac1;
					i1 = k;
				} while(true);
				l = 1;
			} else
			{
				if(k <= j)
					break;
				l = 0;
			}
		} while(true);
		titleKey = (new String(ac1)).intern();
	}	


}
