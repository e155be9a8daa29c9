package com.miroria.api.drawing2.core;

import com.miroria.api.drawing2.xml.XMLSerializableImpl;

import java.util.HashMap;

public class Factory {
	
	// instance data
	protected HashMap<String, Class<? extends XMLSerializableImpl>> registry = new HashMap<String, Class<? extends XMLSerializableImpl>>();
	
	public Factory() {}

	public void add(String tag, Class<? extends XMLSerializableImpl> clazz) {
		this.registry.put(tag, clazz);
	}
	
	public Class<? extends XMLSerializableImpl> get(String tag) {
		return this.registry.get(tag);
	}

	public Object create(String nodeName) {
		// look up the class registered for this name
		Class<? extends XMLSerializableImpl> clazz = get(nodeName);
		
		// instantiate it if it is registered, unless the mode flag is set
		if (!PropertySet.strictMode) {
			if (clazz != null) {
				try {
					return clazz.newInstance();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		return clazz;
	}
}
