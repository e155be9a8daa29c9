/*
 * Button that shows a raised bevel only while the pointer is over it, and a lowered bevel while it
 * is selected. Every constructor calls initButton, which hides the border and registers the button
 * as its own mouse and item listener, so the handlers below can switch the border.
 */
package com.miroria.api.drawing2.gui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;

/** A <em>JButton</em> that raises on a mouseover event and lowers when selected.
 */
public class RaisingButton extends JButton implements MouseListener, ItemListener {
	private static final long serialVersionUID = -7077828085165607543L;

	public RaisingButton() {
		super();
		initButton();
	}

	public RaisingButton(String text) {
		super(text);
		initButton();
	}

	public RaisingButton(Icon icon) {
		super(icon);
		initButton();
	}

	public RaisingButton(String text, Icon icon) {
		super(text, icon);
		initButton();
	}

	public RaisingButton(Action a) {
		super(a);
		initButton();
	}

	void initButton() {
		setBorder(BorderFactory.createRaisedBevelBorder());
		setBorderPainted(false);
		addItemListener(this);
		addMouseListener(this);

	}

	@Override
	public void mouseClicked(MouseEvent e){
	} // not used

	@Override
	public void mousePressed(MouseEvent e){
	} // not used

	@Override
	public void mouseReleased(MouseEvent e){
	} // not used

	@Override
	public void mouseEntered(MouseEvent e){
		// Selected buttons keep their lowered border, and disabled ones never raise.
		if (!isSelected()) {
			if (isEnabled())
				setBorderPainted(true);
		}
	}

	@Override
	public void mouseExited(MouseEvent e){
		// A selected button's border stays painted after the pointer leaves.
		if (!isSelected())
			setBorderPainted(false);
	}

	@Override
	public void itemStateChanged(ItemEvent e){
		// Swaps the border style on each selection change.
		if (isSelected()) {
			setBorder(BorderFactory.createLoweredBevelBorder());
			setBorderPainted(true);
		}
		else {
			setBorder(BorderFactory.createRaisedBevelBorder());
			setBorderPainted(false);
		}
	}
}
