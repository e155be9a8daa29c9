package com.miroria.app.datascreen;

import com.miroria.api.controls.AButton;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/**
 * Button with a combo-box arrow on its right side.
 * <p>
 * Its text is looked up in the resource bundle.
 */
class IconButton extends AButton {
	// Protected components
	/** Icon showing arrow. */
	protected ComboBoxIcon arrowIcon = new ComboBoxIcon();

	/*-----------------------------------------------------------------------------------*/

	/** Create the button with the given text key. */
	public IconButton(DataScreenPanel p1, String p2) {
		super(p2);
		outer = p1;

		// Bind the Enter key press to the button action and drop the release binding
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), actionKey);
		getInputMap().remove(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true));
	}

	/**
	 * Overridden to return the text from the resource bundle when it is not empty.
	 *
	 * @return String
	 */
	@Override
  public String getText() {
		String t = super.getText();
		if (t.length() > 0) {
			t = DataFrame.getResource().getString(t);
		}
		return t;
	}

	/**
	 * Paint the label and arrow
	 */
	@Override
  public void paint(Graphics g) {
		super.paint(g);

		// Render the arrow
		int x = getSize().width - arrowIcon.getIconWidth() - 6;
		int y = (getSize().height - arrowIcon.getIconHeight()) / 2;
		arrowIcon.paintIcon(this, g, x, y);

		// Render the focus box
		if (hasFocus()) {
			Rectangle r = getBounds();
			r.grow(-2, -2);
			g.drawRect(2, 2, getSize().width - 6, getSize().height - 6);
		}
	}

	/*-----------------------------------------------------------------------------------*/

	/** Enclosing panel. */
	final DataScreenPanel outer;
	/** Input map key for the Enter key. */
	private static final String actionKey;

	static {
		// Decode obfuscated string constant
		char[] buffer = "".toCharArray();
		int i = 0;
		for (; i < buffer.length; ++i) {
			buffer[i] = (char) (buffer[i] ^ ((i % 5 == 0) ? 121 :
									(i % 5 == 1) ? 113 :
											(i % 5 == 2) ? 81 :
													(i % 5 == 3) ? 3 : 37));
		}
		actionKey = new String(buffer).intern();
	}
}
