/*
 * A form panel tied to a page tab pane. Its visibility cannot be changed through setVisible, and
 * its preferred size never falls below its minimum size.
 */
package com.miroria.app.datascreen;

import java.awt.Dimension;

import org.hs.formlayout.FormPanel;

class FixedFormPanel extends FormPanel {
	final PageTabbedPane pageTabs;
	
	FixedFormPanel(PageTabbedPane pane) {
		super(12, 4, 10, 4);
		
		this.pageTabs = pane;
		
		this.setDefaultFillRightPct(0.5);
	}
	
	// visibility changes are ignored
	public void setVisible(boolean b) {
	}
	
	/**
	 * Each dimension is raised to the minimum separately, so a preferred size of 200x80 with a
	 * minimum of 150x120 yields 200x120.
	 */
	public Dimension getPreferredSize() {
		Dimension sizeValue = super.getPreferredSize();
		Dimension minimumSizeValue = super.getMinimumSize();
		
		if (minimumSizeValue.width > sizeValue.width) {
			sizeValue.width = minimumSizeValue.width;
		}
	
		if (minimumSizeValue.height > sizeValue.height) {
			sizeValue.height = minimumSizeValue.height;
		}
		
		return sizeValue;
	}
}
