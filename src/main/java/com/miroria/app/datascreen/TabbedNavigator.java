package com.miroria.app.datascreen;

import com.miroria.api.controls.ATabbedPane;
import com.miroria.api.data.Text;

import java.awt.Font;

/**
 * Root tabbed panel for data.
 */
class TabbedNavigator extends ATabbedPane {

	/**
	 * Owner of tabs which we represent.
	 */
	protected DataScreenPanel tabOwner;

	/**
	 * Indicates that any tab has a filled state.
	 */
	protected boolean anyFilled;

	protected int pageIndex;

	/**
	 * Our constructor.
	 * 
	 * @param tabOwner our tab owner.
	 */
	public TabbedNavigator(DataScreenPanel tabOwner) {
		this.tabOwner = tabOwner;
		setFont(getFont().deriveFont(Font.BOLD));
		addFocusListener(new FocusVisibleListener(this));
	}

	/**
	 * Adds a tab with our internal labeling.
	 * 
	 * @param i index of tab to be added
	 * @param p DataScreenPanel
	 */
	public void addTab(int i, DataScreenPanel p) {
		super.addTab("" + i, p);
	}

	/**
	 * Overrides default to handle tab names
	 * 
	 * @param i index of tab
	 * @return title of tab
	 */
	@Override
	public String getTitleAt(int i) {
		int value = -1;
		String title = super.getTitleAt(i);
		try {
			value = Integer.parseInt(title);
			return Text.get(value);
		} catch (NumberFormatException e) {
			return "";
		}
	}

	/**
	 * Marks the owner as filled if any tab has a filled state.
	 */
	public void updateNavigator() {
		anyFilled = false;
		int index = 0;
		while (index < getTabCount()) {
			int state = getState(index);
			if (DataFrame.controlFlag)
				return;
			if (!DataFrame.controlFlag) {
				if (state > 0) {
					anyFilled = true;
					if (!DataFrame.controlFlag)
						break;
				}
				index++;
			}
			if (DataFrame.controlFlag)
				break;
		}
		tabOwner.frame.setFilled(tabOwner, anyFilled);
	}
}
