/*
 * Holds named, typed parameters read from the child elements of a DOM node and offers typed
 * getters over them. load keeps only children whose node name equals one table entry. It parses
 * each value by a type attribute into a Date, Boolean, Double or String and throws for any child
 * it cannot turn into a value. The getters cast what is stored, so asking for the wrong type
 * throws ClassCastException. The numeric getters fall back to zero or a supplied default when the
 * value is null.
 */
package org.telralin;

import com.miroria.api.data.DataMap;
import com.miroria.api.utils.AttributeMap;

import java.sql.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class NodeDataMap extends DataMap<Object> {
	void load(Node parent) throws Exception {
		NodeList nodeList = parent.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node param = nodeList.item(i);
			if (param.getNodeName().equals(strings[3])) {
				AttributeMap map = new AttributeMap(param.getAttributes());
				String name = map.getString(strings[6]);
				String type = map.getString(strings[10]);
				Object value = null;
				// Parse errors are swallowed here. A failed parse, an unrecognised or missing
				// type, and a missing value all leave value null and reach the one exception
				// below.
				try {
					if (type.equals(strings[11]))
						value = Date.valueOf(map.getString(strings[4]));
					else if (type.equals(strings[9]))
						value = map.getBoolean(strings[4]);
					else if (type.equals(strings[7]))
						value = Double.valueOf(map.getString(strings[4]));
					else if (type.equals(strings[8]))
						value = map.getString(strings[4]);
				} catch (Exception ex) {}
				if (value == null)
					throw new Exception(strings[12] + name + strings[5] + parent.getNodeName());
				put(name, value);
			}
		}
	}
	
	/**
	 * Checks names in array order and returns a message for the first one that is absent or holds
	 * a negative Double. Returns null when all pass. For example, with a = 3.0 and b = -1.0, vars
	 * {a, b} yields the negative message for b. Values that are not Double never count as
	 * negative.
	 */
	String findNegativeEntry(String[] vars) {
		for (String var : vars) {
			Object value = get(var);
			if (value == null)
				return strings[2] + var;
			if ((value instanceof Double) && ((Double)value < 0))
				return strings[0] + var + strings[1] + value + "";
		}
		return null;
	}
	
	boolean isTrue(String key) {
		// A null value counts as false. A stored value that is not a Boolean throws
		// ClassCastException.
		Boolean isTrue = (Boolean)get(key);
		return (isTrue==null) ? false : isTrue.booleanValue(); 
	}
	
	Boolean getBoolean(String key) {
		return (Boolean)get(key);
	}
	
	Date getDate(String key) {
		return (Date)get(key);
	}
	
	String getString(String key) {
		return (String)get(key);
	}

	int getInt(String key) {
		// intValue truncates toward zero, so a stored 2.9 returns 2.
		Number n = (Number)get(key);
		return (n==null) ? 0 : n.intValue(); 
	}

	int getIntOr(String key, int def) {
		Number n = (Number)get(key);
		return (n==null) ? def : n.intValue(); 
	}
	
	float getFloat(String key) {
		Number n = (Number)get(key);
		return (n==null) ? 0F : n.floatValue(); 
	}
	
	double getDouble(String key) {
		Number n = (Number)get(key);
		return (n==null) ? 0D : n.doubleValue(); 
	}
	
	/**
	 * Filled once at class load. load, findNegativeEntry and the error message read it by fixed
	 * positions.
	 */
	private static final String[] strings;

	static {
		strings = new String[] {
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode("")
		};
	}

	// Decodes an obfuscated string constant.
	private static String decode(String encoded) {
		// XORs each character with a key that cycles through five values by position, so applying
		// it twice returns the input. The result is interned.
		char[] chars = encoded.toCharArray();
		int pos = 0;
		while (pos < chars.length) {
			int key;
			switch (pos % 5) {
				case 0:
					key = 111;
					break;
				case 1:
					key = 18;
					break;
				case 2:
					key = 123;
					break;
				case 3:
					key = 39;
					break;
				default:
					key = 55;
					break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
			pos++;
		}
		return new String(chars).intern();
	}
}
