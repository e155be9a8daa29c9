/*
 * Refreshes a property set from the controls of a property pane.
 */
package com.miroria.api.drawing2.core;

import com.miroria.api.drawing2.DrawPropertyPane;

class LoadPropertiesAction implements PropertySet.PropertyAction {
	final DrawPropertyPane pane;
	final PropertySet set;
	
	LoadPropertiesAction(PropertySet props, DrawPropertyPane context) {
		this.set = props;
		this.pane = context;
	}

	public void execute(String propName, IProperty.IValue propValue) {
		// Only the name is passed on, so the set's current value is ignored and replaced by
		// whatever the matching control holds.
		this.pane.forEachPropertyControl(new PropertyValueAction(this, propName));
	}
}
