package com.miroria.api.drawing2.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.colorchooser.AbstractColorChooserPanel;

/**
 * A color chooser dialog that only shows the first chooser panel of the
 * given color chooser, with some of its controls hidden.
 * 
 */
public class SpartanicColorChooserDialog extends JDialog {
	private static final long serialVersionUID = 5950894331903933722L;

	JColorChooser colorChooser;

	AbstractColorChooserPanel chooserPanel;

	/**
	 * Creates the dialog around the first chooser panel of the color chooser.
	 * @param frame
	 * @param modal
	 * @param colorChooser
	 */
	public SpartanicColorChooserDialog(Frame frame, boolean modal,
		JColorChooser colorChooser) {
		super(frame, modal);
		this.colorChooser = colorChooser;
		chooserPanel = colorChooser.getChooserPanels()[0];
		hideComponents(chooserPanel);
		getContentPane().add(chooserPanel);
		pack();
		setResizable(false);
		getLayeredPane().setPosition(this, JLayeredPane.MODAL_LAYER);
	}

	/**
	 * Hide the various controls on the swatch color chooser.
	 * @param cont
	 */
	protected void hideComponents(Container cont) {
		for (int i = 0; i < cont.getComponentCount(); i++) {
			Component c = cont.getComponent(i);

			if(DragIcon.stateFlag) {
				if (c instanceof Container) {
					c.setVisible(false);
				}

				break;
			}

			if (c instanceof Container) {
				hideComponents((Container) c); 
			} else {
				// hide a component whose class name matches, together with its
				// two enclosing containers
				if (c.getClass().getName().endsWith(classNameSuffix)) {
					c.setVisible(false); 
					c.getParent().setVisible(false); 
					c.getParent().getParent().setVisible(false);
				}

				if (c instanceof JLabel) {
					c.setVisible(false); 
				}
			}
		} //end for
	}

	private static final String classNameSuffix;

	static {
		char[] chars = "".toCharArray();
		int length = chars.length;
		int index = 0;
		int limit = length;
		char[] source = chars;
		int state;
		String decoded;

		if (length == 1) {
			state = 0;
		} else {
			state = 1;
		}

		while (true) {
			if (state == 0) {
				char[] target = source;
				int position = index;

				while (true) {
					char c = target[position];
					int key;

					switch (index % 5) {
						case 0:
							key = 69;
							break;
						case 1:
							key = 115;
							break;
						case 2:
							key = 87;
							break;
						case 3:
							key = 120;
							break;
						default:
							key = 113;
							break;
					}

					target[position] = (char) (c ^ key);
					index++;

					if (limit != 0) {
						break;
					}

					target = source;
					position = limit;
				}

				state = 1;
				continue;
			}

			if (limit <= index) {
				decoded = new String(source).intern();
				break;
			}

			state = 0;
		}

		classNameSuffix = decoded;
	}
}
