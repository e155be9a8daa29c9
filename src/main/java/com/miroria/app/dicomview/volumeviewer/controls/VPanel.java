/*
 * A JPanel that can pin its preferred height, either with or without a layout manager, while
 * keeping the layout's preferred width.
 */
package com.miroria.app.dicomview.volumeviewer.controls;

import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class VPanel extends JPanel {

	private int height = -1;
	public static int flag = 0;

	public VPanel() {
		super();
	}

	public VPanel(LayoutManager layout) {
		super(layout);
	}

	public VPanel(int height) {
		super();
		this.height = height;
	}

	public VPanel(LayoutManager layout, int height) {
		super(layout);
		this.height = height;
	}

	/**
	 * A height of zero or less, including the default -1, leaves the layout's preferred height
	 * unchanged.
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension pref = super.getPreferredSize();
		if (height > 0) {
			pref.height = height;
		}
		return pref;
	}
}
