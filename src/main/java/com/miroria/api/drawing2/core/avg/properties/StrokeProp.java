/*
 * Models a drawing property whose value is a named line stroke and keeps an ordered catalogue of
 * named BasicStroke definitions, with lookup by index, by name and by stroke. StrokeValue turns a
 * stroke into a definition name and back; StrokeControl shows the non-hidden definitions as
 * rendered previews in a single-selection list and writes the chosen stroke back into the shared
 * value. The catalogue starts with ten built-in strokes and can be replaced from XML, where each
 * definition is a child element. String constants come from a static table built when the class
 * loads, and the class registers itself with the property factory at that point.
 */
package com.miroria.api.drawing2.core.avg.properties;

import com.miroria.api.drawing2.core.IProperty;
import com.miroria.api.drawing2.xml.XMLAttributeMap;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.drawing2.xml.XMLSerializableImpl;
import com.miroria.api.utils.StackLayout;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Property that handles stroke settings
 */
public class StrokeProp extends AbstractProperty {
	/**
	 * Filled by the static initializer. Index 0 is the XML tag and factory key, 11 the
	 * visible-rows attribute, and 12 and 13 the child node names tested in loadXML. The remaining
	 * entries name the default strokes.
	 */
	private static final String[] strings;
	// some standard strokes
	public static final BasicStroke solid1 = new BasicStroke(1);
	public static final BasicStroke solid2 = new BasicStroke(2);
	public static final BasicStroke solid3 = new BasicStroke(3);
	public static final BasicStroke solid4 = new BasicStroke(4);
	public static final BasicStroke solid5 = new BasicStroke(5);
	public static final BasicStroke solid6 = new BasicStroke(6);

	public static final float[] dash4 = new float[] { 4, 4 };
	public static final float[] dash8 = new float[] { 8, 8 };
	/**
	 * Dashed presets use butt caps, miter joins with limit 10 and a dash phase of 0.
	 */
	public static final BasicStroke dashed1 = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash4, 0);
	public static final BasicStroke dashed2 = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash4, 0);
	public static final BasicStroke dashed3 = new BasicStroke(3, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash8, 0);
	public static final BasicStroke dashed4 = new BasicStroke(6, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash8, 0);

	/**
	 * These three collections are kept in step only by addStrokeDef and clearStrokeDefs. The list
	 * gives order for index lookup and the control. The maps give lookup by name and by stroke.
	 * BasicStroke compares by value, so an equal stroke loaded from XML still finds its
	 * definition. A later definition with the same name or an equal stroke replaces the map entry,
	 * but both stay in the list.
	 */
	private Vector<StrokeDef> strokeDefs = new Vector<StrokeDef>();
	private Map<String, StrokeDef> strokeDefsByName = new HashMap<String, StrokeDef>();
	private Map<BasicStroke, StrokeDef> strokeDefsByStroke = new HashMap<BasicStroke, StrokeDef>();

	/**
	 * Three names each, passed with the stroke's int join or cap code to writeEnum and getEnum
	 * when a StrokeDef is saved or loaded.
	 */
	protected static final String[] lineJoinEnum = new String[] { decode(""), decode(""), decode(""), };

	protected static final String[] endCapEnum = new String[] { decode(""), decode(""), decode(""), };

	/**
	 * Default number of rows that are visible in the strokes list.
	 */
	protected int visibleRows = 4;

	public class StrokeValue extends AbstractValue {
		private static final String strings;
		protected BasicStroke stroke = new BasicStroke(1f);

		public StrokeValue() {
			super();
		}

		public BasicStroke getStroke() {
			return stroke;
		}

		@Override
		public String toString() {
			// Looks up the definition by value-equal stroke. An unknown stroke prints a message
			// and falls back to the first definition, or to an empty string when there are none.
			StrokeDef entry = getStrokeDef(stroke);
			if (entry == null) {
				System.out.println(strings + stroke.toString());
				if (numStrokeDefs() > 0) {
					entry = getStrokeDef(0);
				} else {
					return "";
				}
			}
			return entry.name;
		}

		@Override
		public void fromString(String s) {
			// The name is trimmed and lowercased before lookup, so only lowercase definition names
			// can match. An unknown name leaves the current stroke unchanged.
			StrokeDef s2 = getStrokeDef(s.trim().toLowerCase());
			if (s2 != null) {
				stroke = s2.stroke;
			}
		}

		@Override
		public Object clone() throws CloneNotSupportedException {
			return (StrokeValue) super.clone();
		}

		@Override
		public Rectangle adjustBounds(Rectangle bbox) {
			// Works on a copy so the caller's rectangle is untouched. Growth is half the width
			// rounded up: width 3 gives (int)3.5 = 3, odd so 4, then 2 per side; width 2 gives 2,
			// then 1 per side.
			Rectangle copy = (Rectangle) bbox.clone();
			try {
				int size = (int) (stroke.getLineWidth() + 0.5f);
				if ((size & 0x1) == 0x1) {
					size++;
				}
				size = size / 2;
				copy.grow(size, size);
			} catch (ClassCastException c) {
			}
			return copy;
		}

		static {
			strings = decode("".toCharArray(), 38, 75, 21, 93, 15);
		}
	}

	public class StrokeControl extends AbstractControl implements ListSelectionListener {
		private static final String strings;
		private static final long serialVersionUID = 65068182146163891L;

		protected BasicStroke selectedStroke = new BasicStroke(1f);
		protected Vector<Object> values = new Vector<Object>();
		protected DefaultListModel listModel = new DefaultListModel();
		protected JList list;

		public StrokeControl() {
			super(new StackLayout(0));
			// The model is filled once here from the definitions present at construction, skipping
			// hidden ones.
			for (int i = 0; i < strokeDefs.size(); i++) {
				StrokeDef s = strokeDefs.get(i);
				if (!s.hidden) {
					listModel.addElement(s.stroke);
				}
			}
			list = new JList(listModel);
			list.setVisibleRowCount(visibleRows);
			list.setBorder(BorderFactory.createEtchedBorder());
			list.setCellRenderer(new StrokePreviewRenderer());
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.addListSelectionListener(this);
			add(new JScrollPane(list));
			addComponentListener(new StrokeControlShownAdapter(this, StrokeProp.this));
		}

		public String getPropertyName() {
			return strings;
		}

		@Override
		public IProperty.IValue getPropertyValue() {
			// Returns a new value holding the current selection rather than the shared value
			// object.
			StrokeValue v = new StrokeValue();
			v.stroke = selectedStroke;
			return v;
		}

		@Override
		public void updateControl() {
			if (value == null) {
				return;
			}
			setStroke(((StrokeValue) value).stroke);
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// When nothing is selected, getSelectedValue gives null.
			selectedStroke = (BasicStroke) list.getSelectedValue();
			if (value == null) {
				return;
			}
			// An identity check stops a notification when the list already shows the value's
			// stroke. This happens when setStroke selects it programmatically and the list fires
			// this listener.
			if (((StrokeValue) value).stroke == selectedStroke) {
				return;
			}
			// Listeners are told before and after the shared value is mutated, so they can see
			// both states.
			propertySet.propertiesChanging(getType());
			((StrokeValue) value).stroke = selectedStroke;
			propertySet.propertiesChanged(getType());
		}

		public void setStroke(BasicStroke stroke) {
			// A stroke absent from the list, such as a hidden definition, is appended so it can be
			// selected. contains compares with equals.
			if (!listModel.contains(stroke)) {
				listModel.addElement(stroke);
			}
			selectedStroke = stroke;
			list.setSelectedValue(stroke, false);
			list.ensureIndexIsVisible(list.getSelectedIndex());
		}

		static {
			strings = decode("".toCharArray(), 50, 59, 20, 9, 44);
		}
	}

	/**
	 * Draws each stroke as a 48-pixel-wide image of a horizontal line in the list's colours.
	 */
	protected static class StrokePreviewRenderer extends JLabel implements ListCellRenderer {
		private static final String strings;

		private static final long serialVersionUID = -813811408632816633L;

		Border border = new EmptyBorder(1, 1, 1, 1);

		public StrokePreviewRenderer() {
			setOpaque(true);
			setBorder(border);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (value instanceof BasicStroke) {
				setComponentOrientation(list.getComponentOrientation());
				// At least 16 pixels tall, otherwise width plus 8: a width of 10 gives 18.
				int height = Math.max(16, ((int) ((BasicStroke) value).getLineWidth()) + 8);
				Rectangle r = new Rectangle(48, height);

				BufferedImage image = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

				g.setColor(isSelected ? list.getSelectionBackground() : list.getBackground());
				g.fill(r);

				g.setColor(isSelected ? list.getSelectionForeground() : list.getForeground());
				BasicStroke stroke = (BasicStroke) value;
				// Insets both ends by half the line width so caps stay inside the image. A width
				// of 6 gives yy = 3 and a line from x = 4 to 41.
				int yy = Math.round(stroke.getLineWidth() * 0.5f);
				g.setStroke(stroke);
				g.drawLine(yy + 1, r.height / 2, r.width - yy - 1, r.height / 2);
				setIcon(new ImageIcon(image));
				setEnabled(list.isEnabled());
				setFont(list.getFont());
				// The empty one-pixel border matches the focus border's space, so cells keep their
				// size when focus moves.
				setBorder((cellHasFocus) ? UIManager.getBorder(strings) : border);
				g.dispose();

				return this;
			}
			// Only BasicStroke entries are rendered. Anything else returns null.
			return null;
		}

		static {
			strings = decode("".toCharArray(), 75, 99, 29, 47, 127);
		}
	}

	/**
	 * Returns the number of defined strokes
	 */
	public int numStrokeDefs() {
		return strokeDefs.size();
	}

	/**
	 * Returns the <i>i</i>'th stroke definition
	 */
	public StrokeDef getStrokeDef(int i) {
		return strokeDefs.get(i);
	}

	public StrokeDef getStrokeDef(String name) {
		return strokeDefsByName.get(name);
	}

	public StrokeDef getStrokeDef(BasicStroke stroke) {
		return strokeDefsByStroke.get(stroke);
	}

	public void addStrokeDef(String name, BasicStroke stroke) {
		addStrokeDef(new StrokeDef(name, stroke));
	}

	/**
	 * Appends to the list and indexes in both maps.
	 */
	public void addStrokeDef(StrokeDef def) {
		strokeDefs.add(def);
		strokeDefsByName.put(def.name, def);
		strokeDefsByStroke.put(def.stroke, def);
	}

	public void clearStrokeDefs() {
		strokeDefs.clear();
		strokeDefsByName.clear();
		strokeDefsByStroke.clear();
	}

	public void loadDefaultStrokeDefs() {
		// Clearing first makes this a replacement, not an addition. The call order sets the list
		// order.
		clearStrokeDefs();
		addStrokeDef(strings[2], solid1);
		addStrokeDef(strings[3], solid2);
		addStrokeDef(strings[5], solid3);
		addStrokeDef(strings[8], solid4);
		addStrokeDef(strings[4], solid5);
		addStrokeDef(strings[6], solid6);
		addStrokeDef(strings[1], dashed1);
		addStrokeDef(strings[9], dashed2);
		addStrokeDef(strings[10], dashed3);
		addStrokeDef(strings[7], dashed4);
	}

	@Override
	public IValue createValue() {
		return new StrokeValue();
	}

	@Override
	public IControl createControl() {
		return new StrokeControl();
	}

	public StrokeProp() {
		super();
		// Every new property starts with the ten built-in strokes.
		loadDefaultStrokeDefs();
	}

	/**
	 * Named stroke definition that can be saved to and loaded from XML.
	 */
	public class StrokeDef extends XMLSerializableImpl {
		/**
		 * Attribute and tag names for the XML form, decoded in the static block below.
		 */
		private static final String[] strings;
		public String name;
		public BasicStroke stroke;
		public boolean hidden = false; // true if the stroke isn't included in the list control

		public StrokeDef() {
		}

		public StrokeDef(String name, BasicStroke stroke) {
			this.name = name;
			this.stroke = stroke;
		}

		/**
		 * Saves it's attributes to an XML stream
		 */
		@Override
		public void saveXMLAttr(XMLOutputStream out) {
			super.saveXMLAttr(out);
			out.writeAttr(strings[4], name);
			// Hidden is written only when true.
			if (hidden) {
				out.writeAttr(strings[6], hidden);
			}
			out.writeAttr(strings[1], stroke.getLineWidth());
			out.writeEnum(strings[2], stroke.getEndCap(), endCapEnum);
			out.writeEnum(strings[3], stroke.getLineJoin(), lineJoinEnum);
			out.writeAttr(strings[0], stroke.getMiterLimit());
			out.writeAttr(strings[5], stroke.getDashArray());
		}

		/**
		 * Loads the stroke definition from a XMLNode
		 */
		@Override
		public void loadXML(Node e) throws XMLException {
			super.loadXML(e);
			XMLAttributeMap attr = new XMLAttributeMap(e.getAttributes());

			name = attr.getString(strings[4]);
			// A definition without a name is rejected, since the name is its lookup key.
			if (name == null) {
				throw new XMLException(strings[10]);
			}
			hidden = attr.getBoolean(strings[6]);
			float lineWidth = attr.getFloat(strings[1]);
			int endCap = attr.getEnum(strings[2], endCapEnum);
			int lineJoin = attr.getEnum(strings[3], lineJoinEnum);
			float miterLimit = attr.getFloat(strings[0]);
			float[] dashArray = attr.getFloatArray(strings[5]);
			// BasicStroke throws on a zero-length dash array, so an empty list becomes null,
			// meaning a solid line.
			if (dashArray.length == 0) {
				dashArray = null;
			}
			try {
				// The dash phase is always 0. Invalid width, cap, join, miter limit or dash values
				// raise IllegalArgumentException, which is rethrown as an XMLException carrying
				// the definition name.
				stroke = new BasicStroke(lineWidth, endCap, lineJoin, miterLimit, dashArray, 0f);
			} catch (IllegalArgumentException iae) {
				iae.printStackTrace();
				throw new XMLException(strings[8] + name + strings[9] + iae.getMessage());
			}
		}

		@Override
		public String xmlTag() {
			return strings[7];
		}

		static {
			String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
			strings = new String[encoded.length];
			for (int i = 0; i < encoded.length; i++) {
				strings[i] = decode(encoded[i].toCharArray(), 56, 108, 39, 116, 45);
			}
		}
	}

	/**
	 * Loads the settings from a XML node
	 */
	@Override
	public void loadXML(Node e) throws XMLException {
		super.loadXML(e);
		// Falls back to 4 rows when the attribute is absent.
		visibleRows = (new XMLAttributeMap(e.getAttributes())).getIntDef(strings[11], 4);

		NodeList children = e.getChildNodes();
		// The catalogue is replaced, not merged. Children with the name in strings[12] are
		// skipped, those named strings[13] become definitions, and other nodes are ignored.
		clearStrokeDefs();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeName().equals(strings[12])) {
				continue;
			}
			if (child.getNodeName().equals(strings[13])) {
				StrokeDef sd = new StrokeDef();
				sd.loadXML(child);
				addStrokeDef(sd);
			}
		}
		// An empty result restores the built-in strokes, so the catalogue is never left empty
		// after loading.
		if (strokeDefs.size() == 0) {
			loadDefaultStrokeDefs();
		}
	}

	/**
	 * Tells XML Tools that the StrokeProp has child Nodes (stroke definitions).
	 */
	@Override
	public boolean hasXMLBody() {
		return true;
	}

	/**
	 * Saves the XML settings to a stream
	 */
	@Override
	public void saveXMLBody(XMLOutputStream out) {
		super.saveXMLBody(out);
		// Writes every definition in list order, hidden ones included, so loadXML rebuilds the
		// same sequence.
		for (int i = 0; i < strokeDefs.size(); i++) {
			getStrokeDef(i).saveXML(out);
		}
	}

	/**
	 * Saves the XML settings.
	 */
	@Override
	public void saveXMLAttr(XMLOutputStream out) {
		super.saveXMLAttr(out);
		out.writeAttr(strings[11], visibleRows);
	}

	/**
	 * XML tag name of this property
	 */
	@Override
	public String xmlTag() {
		return strings[0];
	}

	/**
	 * Decodes an encoded string literal of this class; single characters get an extra mask.
	 */
	private static String decode(String encoded) {
		// A single character gets an extra 0x50 mask before the shared five-value key.
		char[] chars = encoded.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x50;
		}
		return decode(chars, 17, 47, 92, 8, 80);
	}

	/**
	 * XORs each character with the repeating five-value key.
	 */
	private static String decode(char[] chars, int... key) {
		for (int i = 0; i < chars.length; i++) {
			// XOR with key[i % 5]; applying the same key again restores the input. Interning makes
			// equal results share one instance.
			chars[i] = (char) (chars[i] ^ key[i % 5]);
		}
		return new String(chars).intern();
	}

	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		strings = new String[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			strings[i] = decode(encoded[i]);
		}
		// Registers this class with the factory under its XML tag, once, when the class loads.
		factory.add(strings[0], StrokeProp.class);
	}
}
