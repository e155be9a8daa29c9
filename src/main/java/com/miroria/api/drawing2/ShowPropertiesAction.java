/*
 * Turns a show or hide request for one property set into an action on a property control, passing
 * the set and the flag on to that control unchanged.
 */
package com.miroria.api.drawing2;

import com.miroria.api.drawing2.core.IProperty;
import com.miroria.api.drawing2.core.PropertySet;

class ShowPropertiesAction implements DrawPropertyPane.PropertyControlAction {
	final DrawPropertyPane pane;
	final PropertySet props;
	final boolean show;
	
	ShowPropertiesAction(DrawPropertyPane context, PropertySet props, boolean show) {
		this.pane = context;
		this.props = props;
		this.show = show;
	}

	public void execute(IProperty.IControl control) {
		control.showProperties(this.props, this.show);
	}
}
