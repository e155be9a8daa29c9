package com.miroria.api.drawing2.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out visible components one below the other, each centered horizontally.
 */
public class CenteredStackLayout implements LayoutManager {

	/**
	 * The layout manager will place components one below the
	 * other, with this many pixels separating them.
	 */
	int gap;

	/**
	 * Initializes the layout manager with the given gap.
	 */
	public CenteredStackLayout(int gap) {
		this.gap = gap;
	}

	/**
	 * Does nothing, this method is unused.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	/**
	 * Does nothing, this method is unused.
	 */
	@Override
	public void removeLayoutComponent(Component comp) {
	}


	/**
	 * Computes the maximum width of all children and the total
	 * height of all visible children.
	 */
	@Override
	public Dimension preferredLayoutSize(Container parent) {
		Insets insets = parent.getInsets();
		int width = 0;
		int height = 0;

		int n = parent.getComponentCount();

		for(int k=0; k<n; k++) {
			Component comp = parent.getComponent(k);

			Dimension d = comp.getPreferredSize();

			if(width < d.width)
				width = d.width;

			if(comp.isVisible()) {
				height += d.height;
				if(k > 0)
					height += gap;
			}
		} // for

		return new Dimension(insets.left+insets.right + width,
			insets.top+insets.bottom + height);
	}


	/**
	 * Returns the minimum height and width of this container.
	 * Returns the preferred (calls preferredLayoutSize).
	 */
	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}


	/**
	 * Lays comp entries out in parent container. Does nothing
	 * if parent does not have any components.
	 */
	@Override
	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int x = insets.left;
		Dimension preferredLayoutSize = preferredLayoutSize(parent);
		int y = insets.top;

		// width within which each item is centered:
		int columns = preferredLayoutSize.width;

		int n = parent.getComponentCount();

		for(int k=0; k<n; k++) {
			Component comp = parent.getComponent(k);

			if(!comp.isVisible())
				continue;

			Dimension d = comp.getPreferredSize();
			int centereddeltaX = (columns - d.width) / 2;

			comp.setBounds(x + centereddeltaX, y, d.width, d.height);
			y += d.height + gap;
		}

	}
}
