/*
 * Focus listener for a tabbed navigator: when the navigator gains focus, it scrolls the first
 * focusable child of its leading data screen panel into view through the navigator's tab owner.
 */
package com.miroria.app.datascreen;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Makes the first focusable sub field visible when the navigator gets focus.
 */
class FocusVisibleListener extends FocusAdapter {
final TabbedNavigator navigator;

FocusVisibleListener(TabbedNavigator navigator) {
	super();
	
	this.navigator = navigator;
}

@Override
public void focusGained(FocusEvent mev) {
	Component comps[] = navigator.getComponents();
	// Only a data screen panel in the first slot is searched; any other first child leaves the
	// view unchanged.
	if (comps[0] instanceof DataScreenPanel) {
	 comps = ((DataScreenPanel)comps[0]).getComponents();
	 for (int i=0;i<comps.length;i++) {
		 final Component c = comps[i];
		 if (c.isFocusable()) {
			 navigator.tabOwner.setRectVisible(c);
			 break;
		 }
	 }
	}
}
}
