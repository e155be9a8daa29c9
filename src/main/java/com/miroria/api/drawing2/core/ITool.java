package com.miroria.api.drawing2.core;

import com.miroria.api.drawing2.DrawConfig;
import com.miroria.api.drawing2.xml.IXMLSerializable;

public interface ITool extends IXMLSerializable {

	// class factory
	Factory factory = new Factory();

	// configuration / XML
	void setConfig(DrawConfig config);

	// toolbar
	boolean isHidden();
	String getToolName();

	// validate
	boolean isCompatibleLayer(ILayer layer);

	// appearance
	Object getToolbarItem();

	// Tool instances may support the following interfaces
	interface ICreator {
	}
	interface IEditor {
		IObject getCurObject();
	}
	interface IObject extends IXMLSerializable {
	}
}
