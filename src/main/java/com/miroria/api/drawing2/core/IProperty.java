package com.miroria.api.drawing2.core;

import com.miroria.api.drawing2.DrawConfig;
import com.miroria.api.drawing2.util.ValueParser;
import com.miroria.api.drawing2.xml.IXMLSerializable;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.Rectangle;

import javax.swing.JComponent;

public interface IProperty extends IXMLSerializable {

	// class factory
	Factory factory = new Factory();

	// configuration management
	void setConfig(DrawConfig config);

	// capabilities
	IValue createValue();
	IControl createControl();

	// identifiers
	String getPropertyName();
	boolean isHidden();

	// The control (or editor) for a property
	interface IControl {
		IProperty getType();
		JComponent getComponent();
		void showProperties(PropertySet ps, boolean show);

		// value access and management
		IValue getPropertyValue();
	}

	// The value of a property.  One copy of this is held per property per PropertySet
	// so it needs to be reasonably lightweight.
	interface IValue extends Cloneable {
		IProperty getType();
		// need a toString() method
		public String toString();
		void fromString(String value) throws ValueParser.Exception;
		// appearance
		Rectangle adjustBounds(Rectangle bounds);

		// public clone so that values can be copied
		Object clone() throws CloneNotSupportedException;

		// xml <-> persistence
		void saveXMLAttr(XMLOutputStream out);
		void loadXMLAttr(AttributeMap attr) throws XMLException;
	}
}
