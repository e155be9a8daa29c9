/*
 * Holds a drawing: its size, a name, a DrawConfig whose background drawing is painted first, and
 * an ordered list of layers painted over it. Saves itself to XML as name, width, height and
 * config-name attributes followed by each layer's XML. It rebuilds itself from an XML string or
 * DOM document, loading the named config only when it differs from the current one. Adding or
 * removing a layer, or changing the config, also updates that object's back-reference to this
 * drawing. Listeners hear of changes only when onChange is called, and scaling helpers map the
 * drawing's size to a target size.
 */
package com.miroria.api.drawing2;

import com.miroria.api.drawing2.core.ILayer;
import com.miroria.api.drawing2.xml.XMLAttributeMap;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.drawing2.xml.XMLSerializableImpl;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Drawing extends XMLSerializableImpl {

	/**
	 * Optional; saved only when non-null and non-empty.
	 */
	protected String name;
	protected DrawConfig config;
	protected DrawCanvas canvas;
	/**
	 * Paint and save order: index 0 is painted first, so later layers draw on top.
	 */
	protected Vector<ILayer> layers = new Vector<ILayer>();
	protected Dimension size;
	protected Vector<AVGDocumentListener> documentListeners = new Vector<AVGDocumentListener>();
	
	/**
	 * Text table built once at class load and read by index; it holds the XML tag and attribute
	 * names, error messages, the encoding name used for getBytes and the DocumentReader argument.
	 */
	private static final String[] strings;
	
	// Decodes the XOR-encoded string table.
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
		String[] array = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] tmpCharArray = encoded[index].toCharArray();
			for (int j = 0; j < tmpCharArray.length; j++) {
				int tmpChar1;
				switch (j % 5) {
					case 0:
						tmpChar1 = 16;
						break;
					case 1:
						tmpChar1 = 99;
						break;
					case 2:
						tmpChar1 = 92;
						break;
					case 3:
						tmpChar1 = 76;
						break;
					default:
						tmpChar1 = 14;
						break;
				}
				tmpCharArray[j] = (char)(tmpCharArray[j] ^ tmpChar1);
			}
			array[index] = new String(tmpCharArray).intern();
		}
		strings = array;
	}

	/**
	 * Called only by createFromXML; the zero size is replaced when loadXML reads the width and
	 * height.
	 */
	private Drawing() {
		this(new Dimension(0, 0));
	}

	public Drawing(Dimension pSize) {
		this(pSize, new DrawConfig());
	}

	/**
	 * The config must be non-null because setConfig calls setDrawing on it.
	 */
	public Drawing(Dimension pSize, DrawConfig pCfg) {
		setConfig(pCfg);
		size = pSize;
	}

	public Dimension getSize() {
		return size;
	}

	public String getName() {
		return name;
	}

	public void setName(String pName) {
		name = pName;
	}

	public void setConfig(DrawConfig pConfig) {
		// The old config is detached first so it no longer points back at this drawing.
		if (config != null)
			config.setDrawing(null);
		config = pConfig;
		config.setDrawing(this);
	}

	public DrawConfig getConfig() {
		return config;
	}

	public void setCanvas(DrawCanvas pCanvas) {
		canvas = pCanvas;
	}

	public DrawCanvas getCanvas() {
		return canvas;
	}

	public int numLayers() {
		return layers.size();
	}

	public ILayer getLayer(int pIndex) {
		return layers.get(pIndex);
	}

	public void addLayer(ILayer pLayer) {
		pLayer.setDrawing(this);
		layers.add(pLayer);
	}

	public void removeLayer(ILayer pLayer) {
		pLayer.setDrawing(null);
		layers.remove(pLayer);
	}

	public void addDocumentListener(AVGDocumentListener pListener) {
		documentListeners.add(pListener);
	}

	public void removeDocumentListener(AVGDocumentListener pListener) {
		documentListeners.remove(pListener);
	}

	/**
	 * True when every layer is empty, which includes a drawing with no layers.
	 */
	public boolean isEmpty() {
		for (int i = 0; i < numLayers(); i++) {
			ILayer layer = getLayer(i);
			if (!layer.isEmpty())
				return false;
		}

		return true;
	}

	public void paint(Graphics2D pDG) {
		// The config's background drawing is painted beneath the layers; a background that is this
		// drawing itself is skipped, which prevents endless recursion.
		Drawing bkgnd = config.getBackground();
		if ((bkgnd != null) && (bkgnd != this))
			bkgnd.paint(pDG);
		for (int i = 0; i < numLayers(); i++) {
			ILayer layer = getLayer(i);
			layer.paint(pDG);
		}

	}

	@Override
	public String xmlTag() {
		return strings[0];
	}

	@Override
	public void saveXMLAttr(XMLOutputStream pIO) {
		super.saveXMLAttr(pIO);
		// The name is written only when set, while width, height and config name always are, so
		// size and config must be non-null here.
		if ((name != null) && !name.equals(""))
			pIO.writeAttr(strings[2], name);
		pIO.writeAttr(strings[3], size.width);
		pIO.writeAttr(strings[7], size.height);
		pIO.writeAttr(strings[8], config.getConfigName());
	}

	@Override
	public void saveXMLBody(XMLOutputStream pIO) {
		super.saveXMLBody(pIO);
		for (int i = 0; i < numLayers(); i++) {
			ILayer layer = getLayer(i);
			layer.saveXML(pIO);
		}

	}

	@Override
	public boolean hasXMLBody() {
		// Layers are the only body content, so a drawing without layers is written without a body.
		return numLayers() > 0 ? true : false;
	}

	public static Drawing createFromXML(Document doc) throws XMLException {
		Drawing drawing = new Drawing();
		Element element = doc.getDocumentElement();
		// Normalizing merges adjacent text nodes before the children are scanned.
		element.normalize();
		// The root tag must equal the tag xmlTag writes; any other root is rejected before
		// anything is loaded.
		if (!element.getTagName().equals(strings[0]))
			throw new XMLException(strings[1]);
		drawing.loadXML(element);
		return drawing;
	}

	@Override
	public void loadXML(Node pNode) throws XMLException {
		super.loadXML(pNode);
		XMLAttributeMap attrMap = new XMLAttributeMap(pNode.getAttributes());
		name = attrMap.getString(strings[2]);
		String configName = attrMap.getString(strings[8]);
		if (configName != null)
			try {
				// The config is reloaded only when there is none or its name differs; without a
				// config attribute the current config is kept. A missing config file has its stack
				// trace printed and becomes an XMLException.
				if ((config == null) || !configName.equals(config.getConfigName()))
					loadConfig(configName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				throw new XMLException(strings[4] + configName + strings[5]);
			}
		// A fresh Dimension is created, so a Dimension returned earlier by getSize is left
		// unchanged.
		size = new Dimension();
		size.width = attrMap.getInt(strings[3]);
		size.height = attrMap.getInt(strings[7]);

		NodeList children = pNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Each child not named strings[6] becomes a layer, added in document order, so the
			// paint order written by saveXMLBody survives a load.
			if (!child.getNodeName().equals(strings[6]))
				addLayer(ILayer.createFromXML(child, this));
		}

	}

	public static Drawing createFromXMLString(String str) throws XMLException {
		DocumentReader docReader = new DocumentReader(strings[11], false);
		ByteArrayInputStream in;

		// The string is encoded with the table's encoding name; an unsupported encoding and an
		// unreadable document raise the same XMLException.
		try {
			in = new ByteArrayInputStream(str.getBytes(strings[10]));
		} catch (UnsupportedEncodingException e) {
			throw new XMLException(strings[9]);
		}

		Document doc = docReader.readDocument(in);
		if (doc == null)
			throw new XMLException(strings[9]);
		return createFromXML(doc);
	}

	protected void loadConfig(String pName) throws FileNotFoundException, XMLException {
		setConfig(DrawConfig.createFromName(pName));
	}

	/**
	 * addLayer, removeLayer and the setters do not call this, so code that edits the drawing must
	 * call it to notify listeners.
	 */
	public void onChange() {
		for (AVGDocumentListener listener : documentListeners) {
			listener.documentChanged();
		}
	}

	/**
	 * Keeps the drawing's aspect ratio: for a 400x300 drawing and width 200, aspect is 0.75 and
	 * the result is round(200 * 0.75) = 150.
	 */
	public int getHeightFromWidth(int pWidth) {
		double aspect = (double) size.height / (double) size.width;
		return (int) Math.round(pWidth * aspect);
	}

	/**
	 * Scales each axis separately, so the result fills the target exactly and may stretch: a
	 * 400x300 drawing fitted to 200x200 gives scaleX 0.5 and scaleY about 0.667.
	 */
	public AffineTransform fitDrawing(Dimension pSize) {
		double scaleX = (double) pSize.width / (double) size.width;
		double scaleY = (double) pSize.height / (double) size.height;
		AffineTransform af = new AffineTransform();
		af.scale(scaleX, scaleY);
		return af;
	}

	/**
	 * Uses only the transform's scale terms, and works on a clone so the drawing's own size stays
	 * unchanged: 400x300 with scale 0.5 on both axes gives 200x150.
	 */
	public Dimension getTransformedSize(AffineTransform pAffine) {
		Dimension size = (Dimension) getSize().clone();
		size.width = (int) Math.round(size.width * pAffine.getScaleX());
		size.height = (int) Math.round(size.height * pAffine.getScaleY());
		return size;
	}

}
