package com.miroria.api.controls;

import java.awt.Component;
import java.awt.Insets;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a column header as a button with an arrow for the sorted column. HeaderListener
 * presses and selects the columns; each selection of the same column turns its direction.
 */
public class SortButtonRenderer extends JButton implements TableCellRenderer
	{
	public static final int NONE = 0;

	public static final int DOWN = 1;

	public static final int UP = 2;

	private int pushedColumn = -1;

	private final HashMap<Integer, Integer> state = new HashMap<Integer, Integer>();

	private final JButton downButton = new JButton();

	private final JButton upButton = new JButton();

	public SortButtonRenderer()
		{
		setMargin(new Insets(0, 0, 0, 0));
		setHorizontalTextPosition(LEFT);
		setIcon(new BlankIcon());
		for (JButton b : new JButton[] { downButton, upButton })
			{
			b.setMargin(new Insets(0, 0, 0, 0));
			b.setHorizontalTextPosition(LEFT);
			}
		downButton.setIcon(new BevelArrowIcon(DOWN, false, false));
		downButton.setPressedIcon(new BevelArrowIcon(DOWN, false, true));
		upButton.setIcon(new BevelArrowIcon(0, false, false));
		upButton.setPressedIcon(new BevelArrowIcon(0, false, true));
		}

	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int column)
		{
		JButton button = this;
		int s = getState(column);
		if (s == DOWN)
			button = downButton;
		else if (s == UP)
			button = upButton;
		button.setText(value == null ? "" : value.toString());
		boolean pressed = column == pushedColumn;
		button.getModel().setPressed(pressed);
		button.getModel().setArmed(pressed);
		return button;
		}

	public void setPressedColumn(int col)
		{
		pushedColumn = col;
		}

	/** Selects the column to sort by: a new column sorts down, the same column again turns. */
	public void setSelectedColumn(int col)
		{
		if (col < 0)
			{
			state.clear();
			return;
			}
		Integer old = state.get(col);
		int value = (old == null || old.intValue() == UP) ? DOWN : UP;
		state.clear();
		state.put(col, value);
		}

	public int getState(int col)
		{
		Integer s = state.get(col);
		return s == null ? NONE : s.intValue();
		}
	}
