/*
 * Base for drawing properties that can be saved to and loaded from XML, each carrying a shared
 * config and a hidden flag. The inner AbstractControl is a Swing panel that appears only while a
 * property set holds a value for this property, and AbstractValue reads and writes that value as a
 * string attribute under the property's XML tag. The static disabled flag blocks both showing
 * controls and loading values.
 */
package com.miroria.api.drawing2.core.avg.properties;

import com.miroria.api.drawing2.DrawConfig;
import com.miroria.api.drawing2.core.IProperty;
import com.miroria.api.drawing2.core.PropertySet;
import com.miroria.api.drawing2.util.ValueParser;
import com.miroria.api.drawing2.xml.XMLAttributeMap;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.drawing2.xml.XMLSerializableImpl;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.w3c.dom.Node;

public abstract class AbstractProperty extends XMLSerializableImpl implements IProperty {
	protected transient DrawConfig drawConfig;

	/**
	 * Written to XML only when true, so saving a property that isn't hidden adds no attribute.
	 */
	protected boolean hidden = false;
	/**
	 * Static, so one switch covers every property and every inner control and value.
	 */
	public static boolean disabled = false;

	private static final String hiddenAttrName = decode("", new int[] { 126, 63, 24, 80, 41 });

	private static final int[] VALUE_KEY = { 39, 100, 58, 25, 88 };
	private static final String loadErrorPrefix = decode("", VALUE_KEY);
	private static final String loadErrorSeparator = decode("", VALUE_KEY);

	/** XORs each character with the key, cycling through the key. */
	private static String decode(String encoded, int[] key) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ key[i % key.length]);
		}
		return new String(chars).intern();
	}

	@Override
	public void setConfig(DrawConfig config) {
		this.drawConfig = config;
	}

	public DrawConfig getConfig() {
		return drawConfig;
	}

	@Override
	public String getPropertyName() {
		// The name is the XML tag, so the lookup in showProperties and the attribute key in
		// AbstractValue match.
		return xmlTag();
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public void loadXML(Node node) throws XMLException {
		// The superclass reads its part of the node before the hidden flag is read.
		super.loadXML(node);
		XMLAttributeMap attributes = new XMLAttributeMap(node.getAttributes());
		this.hidden = attributes.getBoolean(hiddenAttrName);
	}

	@Override
	public void saveXMLAttr(XMLOutputStream xmlOutputStream) {
		super.saveXMLAttr(xmlOutputStream);
		if (this.hidden)
			xmlOutputStream.writeAttr(hiddenAttrName, this.hidden);
	}

	public abstract class AbstractControl extends JPanel implements IControl {
		private static final long serialVersionUID = 6358052429436828047L;

		protected PropertySet propertySet;
		protected IValue value;

		AbstractControl(LayoutManager layoutManager) {
			super(layoutManager);
		}

		AbstractControl() {
		}

		@Override
		public IProperty getType() {
			return AbstractProperty.this;
		}

		public abstract void updateControl();

		@Override
		public JComponent getComponent() {
			return this;
		}

		@Override
		public void showProperties(PropertySet propertySet, boolean valuesShown) {
			// The value is assigned inside the test, and only when the earlier checks pass; if
			// valuesShown is false, value is left as it was and the else branch is tried.
			if (valuesShown && !disabled && propertySet != null && (this.value = propertySet.getPropertyValue(AbstractProperty.this.getPropertyName())) != null) {
				this.propertySet = propertySet;
				this.setVisible(true);
				// Runs after propertySet and value are set, so subclasses can read both.
				updateControl();
			} else if (propertySet == this.propertySet) {
				this.propertySet = null;
				this.value = null;
				this.setVisible(false);
			}
		}
	}

	public abstract class AbstractValue implements IProperty.IValue {
		@Override
		public IProperty getType() {
			return AbstractProperty.this;
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		@Override
		public Rectangle adjustBounds(Rectangle bounds) {
			// By default the same rectangle comes back unchanged.
			return bounds;
		}

		@Override
		public void saveXMLAttr(XMLOutputStream xmlOutputStream) {
			// toString gives the saved form, so fromString must accept it for a value to load back
			// the same.
			xmlOutputStream.writeAttr(AbstractProperty.this.xmlTag(), toString());
		}

		@Override
		public void loadXMLAttr(AttributeMap attributes) throws XMLException {
			String value = attributes.getString(AbstractProperty.this.xmlTag());
			// With no attribute, or while disabled, the value keeps its current state.
			if (!disabled && value != null) {
				try {
					fromString(value);
				} catch (ValueParser.Exception e) {
					e.printStackTrace();
					// A parse failure is rethrown as an XMLException that names the tag.
					throw new XMLException(loadErrorPrefix + AbstractProperty.this.xmlTag() + loadErrorSeparator + e.getMessage());
				}
			}
		}
	}
}
