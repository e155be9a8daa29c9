/*
 * Copies one named property's value from the matching pane control back into the set being loaded.
 */
package com.miroria.api.drawing2.core;

import com.miroria.api.drawing2.DrawPropertyPane;

class PropertyValueAction implements DrawPropertyPane.PropertyControlAction {
	final String name;
	final LoadPropertiesAction loader;

	PropertyValueAction(LoadPropertiesAction loader, String name) {
		this.loader = loader;
		this.name = name;
	}

	public void execute(IProperty.IControl control) {
		// Outside strict mode only a control whose property name matches is used.
		if (PropertySet.strictMode ||
				(control.getType().getPropertyName().equals(this.name))) {
			// get its value and override the current value if present
			IProperty.IValue propValue = control.getPropertyValue();
			if (propValue != null) {
				// Replacing the value of an existing key does not change the TreeMap's structure,
				// so the forEachProperty walk over the same set can continue.
				this.loader.set.setPropertyValue(this.name, propValue);
			}
		}
	}
}
