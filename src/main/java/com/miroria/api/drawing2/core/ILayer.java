/*
 * Base for drawing layers that are created by tag name from a shared factory, bound to a drawing,
 * and attached to a canvas while active. Subclasses supply the content test, painting, tool
 * handling and picking. createFromXML builds a layer for an XML node and then fills it from that
 * node.
 */
package com.miroria.api.drawing2.core;

import com.miroria.api.drawing2.DrawCanvas;
import com.miroria.api.drawing2.Drawing;
import com.miroria.api.drawing2.core.avg.AVGNode;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.drawing2.xml.XMLSerializableImpl;
import com.miroria.api.utils.AResource;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Vector;

import org.w3c.dom.Node;

public abstract class ILayer extends XMLSerializableImpl {

	// class factory
	protected static final Factory factory;

	private static final String errorPrefix;

	/**
	 * In non-strict mode this returns null when the name is not registered or its class cannot be
	 * instantiated.
	 */
	public static ILayer createLayer(String name) {
		return (ILayer) ILayer.factory.create(name);
	}

	// instance data
	protected Drawing drawing;
	/**
	 * This is non-null only between activate and deactivate.
	 */
	protected DrawCanvas canvas;

	public abstract boolean isEmpty();

	public DrawCanvas getCanvas() {
		return this.canvas;
	}

	public Drawing getDrawing() {
		return this.drawing;
	}

	public void setDrawing(Drawing drawing) {
		this.drawing = drawing;
	}

	public void activate(DrawCanvas canvas) {
		this.canvas = canvas;
	}

	public void deactivate() {
		this.canvas = null;
	}

	public abstract void paint(Graphics2D g2);

	public abstract void setTool(ITool tool);

	public abstract ITool getTool();

	public abstract Vector<AVGNode> pickObjects(Point where);

	public Object pickObject(Point where) {
		Vector v = pickObjects(where);
		if (!PropertySet.strictMode) {
			// Returns the last object that pickObjects reports, or null when the point hits
			// nothing.
			if (v.size() > 0) {
				return (AVGNode) v.get(v.size()-1);
			}
			return null;
		}
		return (AVGNode) (Object) v;
	}

	public abstract void loadXML(Node node) throws XMLException;

	public static ILayer createFromXML(Node node, Drawing drawing) throws XMLException {
		boolean strict = PropertySet.strictMode;
		ILayer layer = ILayer.createLayer(node.getNodeName());
		if (!strict) {
			// An unknown tag raises an error here rather than returning null to the caller.
			if (layer == null)
				throw new XMLException(ILayer.errorPrefix + node.getNodeName() + "");

			layer.setDrawing(drawing);
			layer.loadXML(node);
		}
		if (AResource.verbose) {
			PropertySet.strictMode = !strict;
		}
		return layer;
	}


	static {
		// XOR-decode the string constant
		char[] cs = "".toCharArray();
		for (int k = 0; k < cs.length; k++) {
			cs[k] = (char)(cs[k] ^ ((k % 5) == 0 ? 41 : ((k % 5) == 1 ? 66 : ((k % 5) == 2 ? 107 : ((k % 5) == 3 ? 108 : 27)))));
		}
		errorPrefix = new String(cs).intern();
		// The factory starts empty, so layer classes have to be registered with factory.add before
		// createLayer can find them.
		factory = new Factory();
	}

}
