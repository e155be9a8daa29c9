/*
 * Fills a target set's map with clones of the visited values.
 */
package com.miroria.api.drawing2.core;

class CopyPropertyAction implements PropertySet.PropertyAction {
	final PropertySet set;

	CopyPropertyAction(PropertySet set) {
		this.set = set;
	}

	public void execute(String propName, IProperty.IValue propValue) {
		try {
			// The clone is stored under the same name and replaces any entry already there.
			this.set.properties.put(propName, (IProperty.IValue)propValue.clone());
		} catch (CloneNotSupportedException e) {
			// A value that cannot be cloned is reported and skipped, so the target keeps its old
			// entry for that name.
			e.printStackTrace();
		}
	}
}
