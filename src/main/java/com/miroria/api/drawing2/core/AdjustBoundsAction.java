/*
 * Widens a shared rectangle to cover the bounds that each visited property value asks for.
 */
package com.miroria.api.drawing2.core;

import java.awt.Rectangle;

class AdjustBoundsAction implements PropertySet.PropertyAction {
	final Rectangle orig;
	final Rectangle bounds;
	final PropertySet set;

	AdjustBoundsAction(PropertySet props, Rectangle original, Rectangle bounds) {
		this.set = props;
		this.orig = original;
		this.bounds = bounds;
	}

	public void execute(String propName, IProperty.IValue propValue) {
		Rectangle b = propValue.adjustBounds(this.orig);
		// Each value adjusts the untouched original and the results are unioned, so original
		// (0,0,10,10) with requests (-2,-2,14,14) and (0,0,12,10) leaves (-2,-2,14,14).
		this.bounds.setBounds(this.bounds.union(b));
	}
}
