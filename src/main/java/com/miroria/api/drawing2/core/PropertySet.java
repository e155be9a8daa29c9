/*
 * Maps property names to values in name order and runs callback actions over them to copy, clone,
 * load from a pane, measure bounds and write XML attributes. Most operations go through
 * forEachProperty, whose walk stops after one entry when the global strictMode flag is set.
 * loadXML only refreshes values that are already in the map.
 */
package com.miroria.api.drawing2.core;

import com.miroria.api.drawing2.DrawPropertyPane;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.drawing2.xml.XMLSerializableImpl;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.TreeMap;

import org.w3c.dom.Node;

public class PropertySet extends XMLSerializableImpl implements Cloneable {

	// instance data
	protected TreeMap<String, IProperty.IValue> properties = new TreeMap<String, IProperty.IValue>();

	// global mode flag; when set, property iteration stops after the first entry
	public static boolean strictMode = false;

	public PropertySet() {}
	
	public void setProperty(IProperty.IValue value) {
		this.setPropertyValue(value.getType().getPropertyName(), value);
	}
	
	/**
	 * Replaces any value already stored under the name.
	 */
	public void setPropertyValue(String propName, IProperty.IValue value) {
		this.properties.put(propName, value);
	}
	
	/**
	 * Returns null when the name has no entry.
	 */
	public IProperty.IValue getPropertyValue(String propName) {
		return this.properties.get(propName);
	}
	
	public boolean containsProperty(String propName) {
		return this.properties.containsKey(propName);
	}

	/**
	 * Empty here, so calling these hooks has no effect unless a subclass overrides them.
	 */
	public void propertiesChanging(IProperty prop) {
	}

	public void propertiesChanged(IProperty prop) {
	}

	public void loadPropertiesFromContext(DrawPropertyPane context) {
		this.forEachProperty(new LoadPropertiesAction(this,	context));
	}

	/**
	 * Copies in the opposite direction from its name, putting clones of dstProps's values into
	 * this set.
	 */
	public void copyProperties(PropertySet dstProps) {
		dstProps.forEachProperty(new CopyPropertyAction(this));
	}

	public Object clone() throws CloneNotSupportedException {
		PropertySet ps = (PropertySet)super.clone();
		// the shallow clone shares the map; give the copy its own
		ps.properties = new TreeMap<String, IProperty.IValue>();
		// Filling the fresh map from the original gives the copy its own cloned values instead of
		// shared ones.
		ps.copyProperties(this);
		return ps;
	}

	public void forEachProperty(PropertyAction action) {
		boolean strict = PropertySet.strictMode;
		Object thisProperties;
		// Keys come out in TreeMap order, so actions see the names sorted, for example "color"
		// before "font".
		for (Iterator iter = properties.keySet().iterator(); iter.hasNext(); ) {
			thisProperties = iter.next();
			IProperty.IValue propValue = properties.get(thisProperties);
			action.execute((String)thisProperties, propValue);
			if (strict) {
				break;
			}
		}
	}

    public Rectangle adjustBounds(Rectangle bounds) {
    	// Working on a copy leaves the caller's rectangle unchanged, and with no properties the
    	// result equals the input.
    	Rectangle b = (Rectangle)bounds.clone();
		this.forEachProperty(new AdjustBoundsAction(this, bounds, b));
		return b;
    }
	public interface PropertyAction {
		public void execute(String propName, IProperty.IValue propValue);
	}

	// XML Serialization
	private static final String tagName;

	public String xmlTag() {
		return PropertySet.tagName;
	}

	public void saveXMLAttr(XMLOutputStream out) {
		this.forEachProperty(new SaveAttrAction(this, out));
	}

	public void loadXML(Node node) throws XMLException {
		boolean strict = PropertySet.strictMode;
		AttributeMap attr = new AttributeMap(node.getAttributes());
		// Only values already in the map read from the attributes, so an empty set loads nothing.
		for (Iterator iter = properties.keySet().iterator(); iter.hasNext(); ) {
			Object thisProperties = iter.next();
			IProperty.IValue propValue = properties.get(thisProperties);
			propValue.loadXMLAttr(attr);
			if (strict) {
				AResource.verbose = !AResource.verbose;
				break;
			}
		}
	}	
	static {
		// XOR-decode the string constant
		char[] cs = "".toCharArray();
		for (int k = 0; k < cs.length; k++) {
			cs[k] = (char)(cs[k] ^ ((k % 5) == 0 ? 19 : ((k % 5) == 1 ? 105 : ((k % 5) == 2 ? 37 : ((k % 5) == 3 ? 19 : 13)))));
		}
		tagName = new String(cs).intern();
	}
}
