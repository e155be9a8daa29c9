package com.miroria.api.datascreen;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.InfoButton;
import com.miroria.api.data.RecordTree;
import com.miroria.api.data.Text;
import com.miroria.api.setup.AProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * A Swing JLabel that also implements the our AField interface, so it works
 * with our data validation and filters. Will normally simply contain a piece of
 * static text, but may be driven by filters.
 */
public class ALabel extends JLabel implements AField {
	int textId;
	String style;
	Font font;
	Color savedForeground;

	static final Color highlightColor;

	/**
	 * Create a label containing a text id
	 */
	public ALabel(int textId) {
		this(textId, Color.black, null);
	}

	/**
	 * Create a label containing a text id and specific foreground color
	 */
	public ALabel(int textId, Color color) {
		this(textId, color, null);
	}

	/**
	 * Create a label containing a text id and style
	 */
	public ALabel(int textId, String style) {
		this(textId, Color.black, style);
	}

	public ALabel(int textId, Color color, String style) {
		if (color != Color.black)
			setForeground(color);
		this.textId = textId;
		setText(Text.get(textId));
		this.style = style;
		setDoubleBuffered(false);
		setFocusable(false);
		setLayout(new BorderLayout(2, 2));
	}

	/**
	 * Create a label containing specific text
	 */
	public ALabel(String text) {
		this(text, Color.black, null);
	}

	/**
	 * Create a label containing specific text and foreground color
	 */
	public ALabel(String text, Color color) {
		this(text, color, null);
	}

	/**
	 * Create a label containing a specific text and style
	 */
	public ALabel(String text, String style) {
		this(text, Color.black, style);
	}

	public ALabel(String text, Color color, String style) {
		if (color != Color.black)
			setForeground(color);
		setText(text);
		this.style = style;
		setDoubleBuffered(false);
		setFocusable(false);
		setLayout(new BorderLayout(2, 2));
	}

	public void addInfo(InfoButton button) {
		add(button, strings[0]);
		Insets insets = getInsets();
		setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left,
				insets.bottom, insets.right + 4));
	}

	public void addNotify() {
		super.addNotify();
		if (style != null)
			setStyle(style);
	}

	/**
	 * Returns the text for the text id if one is set, else the label's own
	 * text.
	 */
	public String getText() {
		if (textId > 0)
			return Text.get(textId);
		else
			return super.getText();
	}

	/**
	 * Format the label with contents of the supplied variable.
	 */
	public void setValue(RecordTree root, Variable data) {
		setText(data.toString());
		textId = 0; // In case textId is currently set
	}

	/**
	 * Format the label with contents of the supplied string
	 */
	public void setValue(RecordTree root, String text) {
		setText(text);
		textId = 0;
	}

	/**
	 * Return true if the field contains data (normally always empty)
	 */
	public boolean isFilled() {
		return false;
	}

	/**
	 * Labels hold no list, so this always returns false.
	 */
	public boolean ReadList(String listName, int listItem) {
		return false;
	}

	/**
	 * Labels do not need valiation, but need to accept the call
	 */
	public boolean Validate(boolean flag) {
		return true;
	}

	public void setStyle(String style) {
		this.style = style;
		if (style == null || style.length() <= 0)
			return;
		char style2 = style.charAt(0);
		font = MetalLookAndFeel.getControlTextFont();
		switch (style2) {
		default:
			setFont(font);
			break;

		case 73: // 'I'
			font = new Font(font.getName(), Font.ITALIC, font.getSize());
			setFont(font);
			break;

		case 66: // 'B'
			font = new Font(font.getName(), Font.BOLD, font.getSize());
			setFont(font);
			break;

		case 80: // 'P'
			font = new Font(font.getName(), Font.PLAIN, font.getSize());
			setFont(font);
			break;

		case 72: // 'H'
			font = new Font(font.getName(), Font.BOLD, font.getSize() + 2);
			setFont(font);
			break;
		}
	}

	public boolean setValue(RecordTree root, String list, Calculator ctx,
			boolean flag) {
		return false;
	}

	public void cleanup() {
	}

	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		if (getComponentCount() <= 0)
			return size;
		Component button = getComponent(0);
		size.width += 4;
		Dimension child = button.getPreferredSize();
		size.width += child.width;
		if (size.height < child.height)
			size.height = child.height;
		return size;
	}

	public void setRow(int row) {
	}

	/**
	 * Ensure this component appears highlighted.
	 */
	public void setHighlight(boolean enabled) {
		if (enabled) {
			if (savedForeground == null)
				savedForeground = getForeground();
			setForeground(highlightColor);
		} else {
			if (savedForeground != null) {
				setForeground(savedForeground);
				savedForeground = null;
			}
		}
		repaint();
	}

	@Override
	public void setChangeable(boolean arg0) {
	}

	@Override
	public boolean isChangeable() {
		return true;
	}

	private static final String strings[];

	static {
		String as[] = new String[2];
		String as1[] = as;
		int i = 0;
		String s = "";
		int j = -1;
		outer: do {
			int k = j;
			j = -1;
			int l = i;
			char ac[] = s.toCharArray();
			int i1 = ac.length;
			int j1 = 0;
			int k1 = i1;
			char ac1[] = ac;
			int l1;
			if (i1 == 1)
				l1 = 0;
			else
				l1 = 1;
			do {
				if (l1 == 0) {
					char ac2[] = ac1;
					int i2 = j1;
					do {
						char c = ac2[i2];
						char c1;
						switch (j1 % 5) {
						default:
							c1 = 'K';
							break;

						case 1: // '\001'
							c1 = 'F';
							break;

						case 2: // '\002'
							c1 = '\023';
							break;

						case 3: // '\003'
							c1 = 'v';
							break;

						case 0: // '\0'
							c1 = '\030';
							break;
						}
						ac2[i2] = (char) (c ^ c1);
						j1++;
					} while ((i1 = k1) == 0);
					l1 = 1;
				} else {
					if ((i1 = k1) <= j1) {
						String s1 = (new String(ac1)).intern();
						int j2 = i1;
						switch (k) {
						case 0: // '\0'
							as1[l] = s1;
							break outer;

						default:
							as1[l] = s1;
							as1 = as;
							i = 1;
							s = "";
							j = 0;
							break;
						}
						break;
					}
					l1 = 0;
				}
			} while (true);
		} while (true);
		strings = as;
		highlightColor = new Color(AProperties.getInt(strings[1], 32768));
	}
}
