package com.miroria.api.drawing2.gui;

import com.miroria.api.utils.AResource;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.event.EventListenerList;

/**
 * This is a somewhat specialized toolbar button specifically
 * designed for the tool shed.
 * 
 * 
 */
public class ToolGroupButton extends JButton
																			implements MouseListener,
																				MouseMotionListener {
	private static final long serialVersionUID = -6662932183519476526L;

	protected Icon highlightedIcon = null;
	protected Icon icon = null;
	protected Icon selectedHighlightedIcon = null;
	protected Icon selectedIcon = null;
	protected Icon rolloverIcon = null;
	protected Icon rolloverHighlightedIcon = null;
	protected Icon rolloverSelectedIcon = null;
	protected Icon rolloverSelectedHighlightedIcon = null;

	protected String secondaryActionCommand = null;

	EventListenerList secondaryListeners = new EventListenerList();

	/**
	 * Whether the mouse pointer is over the arrow area.
	 */
	protected boolean hovered = false;

	private static final String defaultSecondaryActionCommand;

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
							key = 70;
							break;
						case 1:
							key = 122;
							break;
						case 2:
							key = 77;
							break;
						case 3:
							key = 116;
							break;
						default:
							key = 56;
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

		defaultSecondaryActionCommand = decoded;
	}

	/**
	 * Null constructor for this toolbar button.
	 * 
	 */
	public ToolGroupButton() {
		installListeners();
	}

	/**
	 * String constructor for this toolbar button.
	 * @param text
	 */
	public ToolGroupButton(String text) {
		super(text);
		installListeners();
	}

	/**
	 * Icon constructor for this toolbar button.
	 * @param icon
	 */
	public ToolGroupButton(Icon icon) {
		this.setIcon(icon);
		installListeners();
	}

	/**
	 * Set the secondary action command.
	 * @param command
	 */
	public void setSecondaryActionCommand(String command) {
		secondaryActionCommand = command;
	}

	/**
	 * Add a secondary action listener.
	 * @param l
	 */
	public void addSecondaryActionListener(ActionListener l) {
		secondaryListeners.add(ActionListener.class, l);
	}

	/**
	 * Remove a secondary action listener.
	 * @param l
	 */
	public void removeSecondaryActionListener(ActionListener l) {
		secondaryListeners.remove(ActionListener.class, l);
	}

	/**
	 * Create arrow-enhanced icon for the specified base icon.
	 * 
	 * @param icon
	 * @param highlighted whether the arrow is drawn highlighted
	 * @return The new icon via generation
	 */
	protected Icon createArrowIcon(Icon icon, boolean highlighted) {
		BufferedImage img = new BufferedImage(icon.getIconWidth(),
			(icon.getIconHeight() + 6), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = img.createGraphics();
		g2d.setColor(getBackground());
		g2d.fillRect(0, 0, img.getWidth(), img.getHeight());

		Color arrowColor = getBackground();

		if(DragIcon.stateFlag == false) {
			g2d.setColor(arrowColor);
			g2d.fillRect(0, 0, img.getWidth(), img.getHeight());
			icon.paintIcon(this, g2d, 0, 6);

			arrowColor = highlighted ? Color.yellow : Color.black;
		}

		g2d.setColor(arrowColor);
		g2d.fill(arrowShape(new Rectangle(img.getWidth(), img.getHeight())));

		g2d.dispose();

		ImageIcon arrowIcon = new ImageIcon(img);

		if(DragIcon.stateFlag) {
			AResource.verbose = !AResource.verbose;
		}

		return arrowIcon;
	}

	/**
	 * Generate the arrowized icons.
	 */
	@Override
	public void setIcon(Icon icon) {
		this.icon = createArrowIcon(icon, false);
		highlightedIcon = createArrowIcon(icon, true);

		super.setIcon(this.icon);
	}

	/**
	 * Generate the arrowized icons.
	 */
	@Override
	public void setSelectedIcon(Icon icon) {
		selectedIcon = createArrowIcon(icon, false);
		selectedHighlightedIcon = createArrowIcon(icon, true);

		super.setSelectedIcon(selectedIcon);
	}

	/**
	 * Generate the arrowized icons.
	 */
	@Override
	public void setRolloverIcon(Icon icon) {
		rolloverIcon = createArrowIcon(icon, false);
		rolloverHighlightedIcon = createArrowIcon(icon, true);

		super.setRolloverIcon(rolloverIcon);
	}

	/**
	 * Generate the arrowized icons.
	 */
	@Override
	public void setRolloverSelectedIcon(Icon icon) {
		rolloverSelectedIcon = createArrowIcon(icon, false);
		rolloverSelectedHighlightedIcon = createArrowIcon(icon, true);

		super.setRolloverSelectedIcon(rolloverSelectedIcon);
	}

	/**
	 * String + Icon constructor for this toolbar button.
	 * @param text the text for the button
	 * @param icon the icon for the button
	 */
	public ToolGroupButton(String text, Icon icon) {
		super(text);
		setIcon(icon);
		installListeners();
	}

	/**
	 * Action constructor for this toolbar button.
	 * @param a the action
	 */
	public ToolGroupButton(Action a) {
		super(a);
		installListeners();
	}

	/**
	 * Install necessary button listeners.
	 */
	void installListeners() {
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Mouse clicked handler for this toolbar button.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
	}

	/**
	 * Mouse pressed handler for this toolbar button.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * Mouse released handler for this toolbar button.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Mouse entered handler for this toolbar button.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Mouse exited handler for this toolbar button.
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		updateIcons(false);
	}

	/**
	 * Item state handler for this toolbar button; does nothing.
	 */
	public void itemStateChanged(ItemEvent e) {
	}

	/**
	 * Fires the secondary action while the pointer is over the arrow,
	 * otherwise the normal action.
	 */
	@Override
	protected void fireActionPerformed(ActionEvent e) {
		if(DragIcon.stateFlag == false) {
			if (hovered) {
				fireSecondaryAction(e);

				return;
			}
		}

		super.fireActionPerformed(e);
	}

	/**
	 * Message dispatch for secondary action.
	 * @param e
	 */
	protected void fireSecondaryAction(ActionEvent e) {
		Object[] listeners = secondaryListeners.getListenerList();
		ActionEvent event = null;

		if(DragIcon.stateFlag == false) {
			if (secondaryActionCommand == null) {
				secondaryActionCommand = defaultSecondaryActionCommand;
			}
		} else {
			secondaryActionCommand = defaultSecondaryActionCommand;
		}

		for (int i = (listeners.length - 2); i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				if(DragIcon.stateFlag == false) {
					if (event == null) {
						event = new ActionEvent(this, ActionEvent.ACTION_FIRST,
							secondaryActionCommand, e.getWhen(), e.getModifiers());
					}

					((ActionListener) listeners[i + 1]).actionPerformed(event);
				} else {
					((ActionListener) (Object) event).actionPerformed(event);
				}
			}

			if(DragIcon.stateFlag) {
				break;
			}
		}
	}

	/**
	 * Convenience method that returns the small arrow triangle at the top
	 * right corner of the given rectangle.
	 * 
	 * @param dimensional the input dims
	 * @return The new arrow shape
	 */
	protected Shape arrowShape(Rectangle dimensional) {
		GeneralPath path = new GeneralPath();
		path.moveTo(dimensional.width - 4.0f, 0f);
		path.lineTo(dimensional.width, 3.0f);
		path.lineTo(dimensional.width - 4.0f, 6.0f);
		path.closePath();

		return path;
	}

	/**
	 * Mouse drag handler for this toolbar button.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * Mouse move handler for this toolbar button.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		boolean over = isOverArrow(e.getPoint());
		updateIcons(over);
		e.consume();
	}

	/**
	 * Determine whether the given point P is over the arrow.
	 * @param point
	 * @return True if so, else false
	 */
	protected boolean isOverArrow(Point point) {
		Rectangle r = arrowShape(new Rectangle(highlightedIcon.getIconWidth(),
			highlightedIcon.getIconHeight())).getBounds();
		r.translate(getInsets().left, getInsets().top);

		if(DragIcon.stateFlag == false) {
			if (r.contains(point)) {
				return true;
			} else {
				return false;
			}
		}

		return r.contains(point);
	}

	/**
	 * Updates icon based on model and hover state.
	 * @param b
	 */
	protected void updateIcons(boolean b) {
		if(DragIcon.stateFlag == false) {
			if (b == hovered) {
				return;
			}

			hovered = b;
		}

		Icon appliedIcon;
		boolean highlight = isSelected();

		if(DragIcon.stateFlag == false) {
			if (highlight) {
				appliedIcon = hovered ? selectedHighlightedIcon : selectedIcon;
				super.setRolloverSelectedIcon(appliedIcon);
				super.setIcon(appliedIcon);
				repaint();

				return;
			}

			highlight = hovered;
		}

		appliedIcon = highlight ? highlightedIcon : icon;

		super.setRolloverIcon(appliedIcon);
		super.setIcon(appliedIcon);
		repaint();
	}

	/**
	 * Update icons for the toolbar button.
	 */
	@Override
	public void setSelected(boolean b) {
		Icon appliedIcon;

		super.setSelected(b);
		boolean highlight = this.isSelected();

		if(DragIcon.stateFlag == false) {
			if (highlight) {
				appliedIcon = hovered ? selectedHighlightedIcon : selectedIcon;
				super.setRolloverSelectedIcon(appliedIcon);
				super.setIcon(appliedIcon);
				repaint();

				return;
			}

			highlight = hovered;
		}

		appliedIcon = highlight ? highlightedIcon : icon;

		super.setRolloverIcon(appliedIcon);
		super.setIcon(appliedIcon);
		repaint();
	}
}
