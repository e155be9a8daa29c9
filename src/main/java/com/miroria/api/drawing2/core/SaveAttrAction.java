/*
 * Gives each visited property value the same output stream so that it writes its own XML
 * attributes.
 */
package com.miroria.api.drawing2.core;

import com.miroria.api.utils.xml.XMLOutputStream;

class SaveAttrAction implements PropertySet.PropertyAction {
	final XMLOutputStream stream;
	final PropertySet set;

	SaveAttrAction(PropertySet set, XMLOutputStream stream) {
		this.set = set;
		this.stream = stream;
	}

	public void execute(String propName, IProperty.IValue propValue) {
		propValue.saveXMLAttr(this.stream);
	}
}
