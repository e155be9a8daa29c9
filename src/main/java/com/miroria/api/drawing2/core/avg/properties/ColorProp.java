/*
 * Defines a color-valued drawing property that holds a palette, a grid size and a color value, and
 * offers a Swing control for picking colors. loadXML reads the grid size and one child element per
 * palette color, and saveXMLAttr and saveXMLBody write them back in the same form. ColorValue
 * converts between Color and text using two static name tables filled once in the static
 * initializer, falling back to ValueFormat and ValueParser. ColorControl reads the palette and
 * grid size when it is built, so loadXML must run before createControl for a loaded palette to
 * appear. Picks from the color bar update the preview and then the bound value, notifying the
 * property set before and after the change.
 */
package com.miroria.api.drawing2.core.avg.properties;

import com.miroria.api.drawing2.core.IProperty;
import com.miroria.api.drawing2.gui.DynamicColorBar;
import com.miroria.api.drawing2.gui.RaisingButton;
import com.miroria.api.drawing2.gui.SpartanicColorChooserDialog;
import com.miroria.api.drawing2.util.DrawUtil;
import com.miroria.api.drawing2.util.ValueParser;
import com.miroria.api.drawing2.xml.XMLAttributeMap;
import com.miroria.api.drawing2.xml.XMLException;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.StackLayout;
import com.miroria.api.utils.ValueFormat;
import com.miroria.api.utils.xml.XMLOutputStream;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ColorProp extends AbstractProperty
{
	/**
	 * Named colors that are registered with text names in the static block; Color.equals compares
	 * RGBA values, so any equal Color, not only these instances, finds its name.
	 */
	public static final Color aqua = new Color(0, 255, 255);
	public static final Color black = Color.black;
	public static final Color blue = Color.blue;
	public static final Color fuchsia = new Color(255, 0, 255);
	public static final Color gray = new Color(128, 128, 128);
	public static final Color green = new Color(0, 128, 0);
	public static final Color lime = new Color(0, 255, 0);
	public static final Color maroon = new Color(128, 0, 0);
	public static final Color navy = new Color(0, 0, 128);
	public static final Color olive = new Color(128, 128, 0);
	public static final Color purple = new Color(128, 0, 128);
	public static final Color red = new Color(255, 0, 0);
	public static final Color silver = new Color(192, 192, 192);
	public static final Color teal = new Color(0, 128, 128);
	public static final Color pink = new Color(255, 128, 128);
	public static final Color white = Color.white;
	public static final Color yellow = Color.yellow;

	/**
	 * The initial colors for a color picker.
	 */
	protected static final Color[] initial_defaultColors = {ColorProp.black,
			ColorProp.blue, ColorProp.green, ColorProp.red, ColorProp.yellow, ColorProp.white};

	/**
	 * Starts as the shared default array; loadXML replaces the field with a new array rather than
	 * writing into it.
	 */
	protected Color[] colors = ColorProp.initial_defaultColors;
	/**
	 * Grid size for the color bar; the defaults of 3 and 4 match the fallbacks used by loadXML.
	 */
	protected int columns = 3;
	protected int rows = 4;

	/**
	 * Two-way name tables written together by register; a repeated color or name keeps the last
	 * pair.
	 */
	private static Map<Color, String> colorNames = new HashMap<>();
	private static Map<String, Color> colorValues = new HashMap<>();

	private static void register (final Color color, final String name)
	{
		ColorProp.colorNames.put(color, name);
		ColorProp.colorValues.put(name, color);
	}

	public String xmlTag ()
	{
		return ColorProp.strings[0];
	}

	/**
	 * A malformed color entry aborts the whole load with an XMLException, leaving columns and rows
	 * already updated but the palette unchanged.
	 */
	public void loadXML (final Node node) throws XMLException
	{
		super.loadXML(node);

		final XMLAttributeMap attributes = new XMLAttributeMap(node.getAttributes());

		this.columns = attributes.getIntDef(ColorProp.strings[2], 3);
		this.rows = attributes.getIntDef(ColorProp.strings[1], 4);

		// Only children whose node name matches strings[3] are read, so text and other nodes are
		// skipped and document order is kept.
		final Vector colors = new Vector();
		final NodeList nodes = node.getChildNodes();
		for (int i = 0; !AbstractProperty.disabled && i < nodes.getLength(); ++i)
		{
			final Node child = nodes.item(i);
			if (child.getNodeName().equals(ColorProp.strings[3]))
			{
				final XMLAttributeMap childAttributes = new XMLAttributeMap(child.getAttributes());
				final ColorValue value = new ColorValue();
				final String string = childAttributes.getString(ColorProp.strings[0]);
				try
				{
					value.fromString(string);
					colors.add(value.color);
				}
				catch (final ValueParser.Exception e)
				{
					System.err.println();
					e.printStackTrace();
					throw new XMLException(ColorProp.strings[4] + e.getMessage());
				}
			}
		}

		// Two color entries give a two-element palette; no entries restore the six default colors.
		if (colors.size() > 0)
		{
			this.colors = (Color[]) colors.toArray(new Color[colors.size()]);
		}
		else
		{
			this.colors = ColorProp.initial_defaultColors;
		}
	}

	public boolean hasXMLBody ()
	{
		return true;
	}

	/**
	 * Writes one child tag per palette color, holding the same attribute that loadXML reads, so a
	 * saved palette loads back in the same order.
	 */
	public void saveXMLBody (final XMLOutputStream out)
	{
		super.saveXMLBody(out);

		for (int i = 0; i < this.colors.length; ++i)
		{
			final ColorValue value = new ColorValue(this.colors[i]);
			out.startAttrTag(strings[3]);
			out.writeAttr(ColorProp.strings[0], value.toString());
			out.endTag();
			if (AbstractProperty.disabled)
			{
				break;
			}
		}
	}

	/**
	 * Uses the same attribute keys that loadXML reads: strings[2] for columns and strings[1] for
	 * rows.
	 */
	public void saveXMLAttr (final XMLOutputStream out)
	{
		super.saveXMLAttr(out);
		out.writeAttr(strings[2], this.columns);
		out.writeAttr(strings[1], this.rows);
	}

	public IProperty.IValue createValue ()
	{
		return new ColorValue();
	}

	public IProperty.IControl createControl ()
	{
		return new ColorControl();
	}

	/**
	 * Inner class, so each value belongs to an enclosing ColorProp; the no-argument form starts as
	 * black.
	 */
	public class ColorValue extends AbstractValue
	{
		/**
		 * Reflects the color stored in this value object
		 */
		public Color color;

		public ColorValue ()
		{
			this(Color.black);
		}

		public ColorValue (final Color color)
		{
			this.color = color;
		}

		/**
		 * A registered name is preferred; for example new Color(0, 0, 128) equals navy and prints
		 * as navy's registered name, while an unregistered color is formatted by ValueFormat.
		 */
		public String toString ()
		{
			String result = ColorProp.colorNames.get(this.color);
			if (!AbstractProperty.disabled && result == null)
			{
				result = ValueFormat.format(this.color);
			}
			return result;
		}

		/**
		 * A null string gives black. Otherwise the trimmed, lower-cased text is looked up in the
		 * name table, so registered names must be lower case to match; on a miss the untrimmed
		 * original goes to ValueParser.parseColor, which may throw.
		 */
		public void fromString (final String string) throws ValueParser.Exception
		{
			if (!AbstractProperty.disabled)
			{
				if (string == null)
				{
					this.color = Color.black;
					return;
				}
				this.color = ColorProp.colorValues.get(string.trim().toLowerCase());
			}
			if (AbstractProperty.disabled || this.color == null)
			{
				this.color = ValueParser.parseColor(string);
			}
			if (!AbstractProperty.disabled)
			{
				return;
			}
			this.color = Color.black;
		}

		public Object clone () throws CloneNotSupportedException
		{
			return (ColorValue) super.clone();
		}
	}

	/**
	 * Shows the color bar above a panel holding the arrow button and a preview swatch; bar
	 * selections reach the property value through stateChanged and applyColor.
	 */
	public class ColorControl extends AbstractProperty.AbstractControl implements ChangeListener
	{
		private static final long serialVersionUID = -5389156988580048865L;

		/**
		 * Last color shown in the preview; getPropertyValue reports this color, not the bound
		 * value.
		 */
		protected Color selectedColor = Color.black;
		protected JColorChooser chooser = new JColorChooser();
		protected JLabel preview;
		protected DynamicColorBar colorBar;
		protected JButton arrowButton;
		protected SpartanicColorChooserDialog dialog;

		public ColorControl ()
		{
			super(new StackLayout(8));
			final boolean wasDisabled = AbstractProperty.disabled;
			// The bar takes the palette and grid size as they are now; with the defaults the last
			// argument is 3 * 4 - 1 = 11.
			this.colorBar = new DynamicColorBar(ColorProp.this.colors, ColorProp.this.columns, ColorProp.this.rows, ColorProp.this.colors.length, ColorProp.this.columns * ColorProp.this.rows - 1);
			this.colorBar.addChangeListener(this);
			this.add (this.colorBar);
			final JPanel arrowPanel = new JPanel();
			this.add (arrowPanel);
			this.arrowButton = new RaisingButton (DrawUtil.getLeftArrowIcon(12, 12, Color.black, this.getBackground()));
			this.arrowButton.setRequestFocusEnabled(false);
			this.arrowButton.setRolloverEnabled(true);
			this.arrowButton.addActionListener(new ColorControlActionListener(this, ColorProp.this));
			arrowPanel.add (this.arrowButton);
			// A 20x20 swatch shown inside a 32x32 label.
			this.preview = new JLabel (DrawUtil.getSolidColorIcon(20, 20, this.selectedColor, true));
			this.chooser.setPreviewPanel (new JLabel ());
			this.chooser.getSelectionModel().addChangeListener (new ColorChangeListener(this, ColorProp.this));
			this.preview.setPreferredSize (new Dimension (32, 32));
			this.preview.setBackground (Color.white);
			this.preview.setBorder (BorderFactory.createEtchedBorder());
			arrowPanel.add(this.preview);
			if (AResource.verbose)
			{
				AbstractProperty.disabled = !wasDisabled;
			}
		}

		/**
		 * The dialog needs the ancestor frame, which exists only once the control is in a window,
		 * so dialog stays null until addNotify runs.
		 */
		public void addNotify ()
		{
			super.addNotify();
			this.dialog = new SpartanicColorChooserDialog(DrawUtil.getAncestorFrame(this), true, this.chooser);
		}

		/**
		 * Shows the chooser dialog next to the arrow button, or hides it if it is already visible.
		 */
		protected void toggleDialog ()
		{
			SpartanicColorChooserDialog dialog_;
			if (!AbstractProperty.disabled)
			{
				if (!this.dialog.isVisible())
				{
					// Centers the dialog on the button, then moves it left by half its width;
					// bounds at x = 400 and width 200 give x = 300.
					this.dialog.setLocationRelativeTo(this.arrowButton);
					final Rectangle dialogBounds = this.dialog.getBounds();
					this.dialog.setLocation(dialogBounds.x - dialogBounds.width / 2, dialogBounds.y);
					this.dialog.setVisible(true);
					if (!AbstractProperty.disabled)
					{
						return;
					}
				}
				dialog_ = this.dialog;
			}
			else
			{
				dialog_ = this.dialog;
			}
			dialog_.setVisible(false);
		}

		/**
		 * Applies the given color to the preview and, if it changed, to the property value.
		 * @param newColor
		 */
		final void applyColor (final Color newColor)
		{
			// The preview and selectedColor change even when no value is bound.
			this.updatePreview (newColor);
			if (!AbstractProperty.disabled && this.value == null)
			{
				return;
			}
			final ColorValue colorValue = (ColorValue) this.value;
			if (!AbstractProperty.disabled)
			{
				// Reference comparison: an equal but distinct Color object still counts as a
				// change and notifies the property set.
				if (colorValue.color == this.selectedColor)
				{
					return;
				}
				// propertiesChanging comes before the value is written and propertiesChanged
				// after, so listeners see the old and new states in order.
				this.propertySet.propertiesChanging(this.getType());
			}
			colorValue.color = this.selectedColor;
			this.propertySet.propertiesChanged (this.getType());
		}

		private void updatePreview (final Color newColor)
		{
			// Choosing a color also hides the chooser dialog.
			this.preview.setIcon (DrawUtil.getSolidColorIcon(20, 20, newColor));
			this.selectedColor = newColor;
			if (AbstractProperty.disabled || this.dialog != null)
			{
				this.dialog.setVisible(false);
			}
		}

		/**
		 * Requires a bound, non-null ColorValue; pushes it into both the bar and the preview.
		 */
		public void updateControl ()
		{
			final Color newColor = ((ColorProp.ColorValue) this.value).color;
			this.colorBar.setSelectedColor(newColor);
			this.updatePreview (newColor);
		}

		/**
		 * Returns a new value object on each call, so callers cannot change the control's state
		 * through it.
		 */
		public IProperty.IValue getPropertyValue ()
		{
			final ColorProp.ColorValue value = new ColorValue();
			value.color = this.selectedColor;
			return value;
		}

		/**
		 * Provides communication between the selection in the color bar and the property set itself.
		 */
		public void stateChanged (final ChangeEvent ev)
		{
			// Every selection change in the bar is applied at once.
			this.applyColor(this.colorBar.getSelectedColor());
		}
	}

	/**
	 * Five text keys: the XML tag, which is also the color attribute, then rows, columns, the
	 * child tag and the error message prefix.
	 */
	private static final String[] strings;

	static {
		final String[] temp = new String[5];
		for (int q = 0; q < temp.length; ++q)
		{
			temp[q] = ColorProp.decodeString(toXorChars(""));
		}
		strings = temp;

		// Must run after strings is assigned, because the factory key is strings[0]; the register
		// calls fill the tables that ColorValue relies on.
		factory.add(strings[0], ColorProp.class);
		register(ColorProp.black, decodeString(toXorChars("")));
		register(ColorProp.silver, decodeString(toXorChars("")));
		register(ColorProp.gray, decodeString(toXorChars("")));
		register(ColorProp.white, decodeString(toXorChars("")));
		register(ColorProp.maroon, decodeString(toXorChars("")));
		register(ColorProp.red, decodeString(toXorChars("")));
		register(ColorProp.purple, decodeString(toXorChars("")));
		register(ColorProp.fuchsia, decodeString(toXorChars("")));
		register(ColorProp.green, decodeString(toXorChars("")));
		register(ColorProp.lime, decodeString(toXorChars("")));
		register(ColorProp.olive, decodeString(toXorChars("")));
		register(ColorProp.yellow, decodeString(toXorChars("")));
		register(ColorProp.navy, decodeString(toXorChars("")));
		register(ColorProp.blue, decodeString(toXorChars("")));
		register(ColorProp.teal, decodeString(toXorChars("")));
		register(ColorProp.aqua, decodeString(toXorChars("")));
		register(ColorProp.pink, decodeString(toXorChars("")));
	}

	// Single-character strings get their only character pre-masked.
	private static char[] toXorChars (final String s)
	{
		// An empty input is returned unchanged, and inputs of two or more characters are not
		// changed here.
		final char[] result = s.toCharArray();
		if (result.length < 2)
		{
			if (result.length == 0)
			{
				return result;
			}
			result[0] ^= 93;
		}
		return result;
	}

	// Decodes an encoded string constant with a repeating five-value XOR key.
	private static String decodeString (final char[] array)
	{
		// Works in place on the caller's array; for example index 7 gives 7 % 5 = 2 and is masked
		// with 71. Interning makes equal results share one String instance.
		for (int index = 0; index < array.length; ++index)
		{
			final char c = array[index];
			int n = 0;
			switch (index % 5)
			{
				case 0:
				{
					n = 86;
					break;
				}
				case 1:
				{
					n = 111;
					break;
				}
				case 2:
				{
					n = 71;
					break;
				}
				case 3:
				{
					n = 73;
					break;
				}
				default:
				{
					n = 93;
					break;
				}
			}
			array[index] = (char) (c ^ n);
		}
		return new String(array).intern();
	}
}
