/*
 * Links one query field name to an input component, keeps its selected and pending flags in step
 * with the owning frame, and shows those flags as the component's border. apply and refresh both
 * work on the name that setName stores. apply sends the selection back to the frame, with a
 * condition string chosen by component type, and each change ends with updateBorder.
 */
package com.miroria.app.query;

import com.miroria.api.controls.NumericTextField;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

class ConditionBinding
{
	String title;
	String value;
	String name;
	String cacheName;
	private static final String formatPrefix;
	boolean selected;
	boolean pending;
	JComponent component;
	Border originalBorder;
	final QBuilderScreen owner;

	// Decodes formatPrefix.
	static {
		// Each character is XORed with one of five keys picked by its position modulo 5, and the
		// result is interned once when the class loads.
		char[] chars = "".toCharArray();
		int length = chars.length;
		int position = 0;
		int limit = length;
		boolean check = length != 1;
		while (true) {
			if (!check) {
				int at = position;
				while (true) {
					char ch = chars[at];
					int key;
					switch (position % 5) {
						case 0: {
							key = 2;
							break;
						}
						case 1: {
							key = 38;
							break;
						}
						case 2: {
							key = 40;
							break;
						}
						case 3: {
							key = 80;
							break;
						}
						default: {
							key = 32;
							break;
						}
					}
					chars[at] = (char) (ch ^ key);
					position++;
					if (limit != 0) {
						break;
					}
					at = limit;
				}
				check = true;
				continue;
			}
			if (limit <= position) {
				formatPrefix = new String(chars).intern();
				break;
			}
			check = false;
		}
	}

	public ConditionBinding(QBuilderScreen screen, JComponent comp, String t)
	{
		owner = screen;
		component = comp;
		title = t;
		// Kept so updateBorder can restore the component's own border when the field is neither
		// selected nor pending.
		originalBorder = comp.getBorder();
	}


	public void setName(String string)
	{
		name = string;
		// Both flags are read fresh from the frame, so a reused binding shows the new field's
		// state, and a checkbox component is ticked to match selected.
		selected = owner.frame.isSelected(name);
		pending = owner.frame.isPending(name);
		updateBorder();

		JComponent component = this.component;
		if (QueryFrame.flowMode != 0 || component instanceof JCheckBox)
		{
			((JCheckBox)(component)).setSelected(selected);
		}
	}


	void apply()
	{
		// In flow mode 0, a null or empty name makes apply do nothing.
		if (QueryFrame.flowMode == 0 && name == null || name.length() == 0)
			return;

		// In flow mode 0 the selection flips on each call, so apply works as a toggle.
		selected = (QueryFrame.flowMode == 0 ? !selected : selected);

		boolean matched = component instanceof QueryTable;
		if (QueryFrame.flowMode == 0) {
			if (matched)
			{
				// A QueryTable supplies its own condition for the name, and in flow mode 0 this
				// branch ends here.
				owner.frame.setSelected(name, ((QueryTable)(component)).buildCondition(name), selected);
				if (QueryFrame.flowMode == 0) {
					updateBorder();
					return;
				}
			}
			if (QueryFrame.flowMode != 0) {
				owner.frame.setSelected(name, selected);
				updateBorder();
				return;
			}
			matched = component instanceof NumericTextField;
		}
		if (matched)
		{
			String text = ((NumericTextField)(component)).getText();
			// Decimal places are counted from the text: "12.345" has its point at 2 and length 6,
			// so 6 - 2 - 1 = 3 goes into the format after formatPrefix and the name.
			int decimal = text.indexOf('.');

			if (decimal >= 0)
			{
				String fmt = formatPrefix + name + "" + (text.length() - decimal - 1) + "";
				owner.frame.setSelected(name, fmt, selected);
				if (QueryFrame.flowMode != 0) owner.frame.setSelected(name, selected);
			}
			else
			{
				owner.frame.setSelected(name, selected);
			}
			if (QueryFrame.flowMode != 0) owner.frame.setSelected(name, selected);
		}
		else {
			owner.frame.setSelected(name, selected);
		}
		updateBorder();
	}

	void refresh()
	{
		// Only pending is re-read here; selected keeps the value that apply last set.
		pending = owner.frame.isPending(name);
		updateBorder();
	}

	void updateBorder()
	{
		// In flow mode 0, selected alone gives a 2 px red border, pending alone a 2 px blue one,
		// both give blue around red, and neither gives the original border. Any other flow mode
		// always restores the original.
		if (QueryFrame.flowMode == 0) {
			if (selected && pending == false)
			{
				component.setBorder(new LineBorder(Color.red, 2));
				if (QueryFrame.flowMode == 0) return;
			}
			if (selected == false && pending)
			{
				component.setBorder(new LineBorder(Color.blue, 2));
				if (QueryFrame.flowMode == 0) return;
			}

		}
		if (QueryFrame.flowMode == 0) {
			if (selected && pending) {
				component.setBorder(new CompoundBorder(new LineBorder(Color.blue, 2), new LineBorder(Color.red, 2)));
				if (QueryFrame.flowMode == 0) return;

			}
			component.setBorder(originalBorder);
		}
		else {
			component.setBorder(originalBorder);
		}
	}

	/**
	* True if the field is selected or pending.
	*/
	boolean isComplete()
	{
		// Outside flow mode 0, only the selected flag counts.
		boolean condition = (QueryFrame.flowMode == 0 ? (selected || pending) : selected);
		return condition;
	}
}
