package com.miroria.api.drawing2.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.accessibility.Accessible;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.border.EtchedBorder;

/**An icon that can be dragged and dropped.
 * @see DragIconBar
 */
public class DragIcon extends JComponent implements MouseListener, MouseMotionListener, FocusListener, Accessible {
	private static final long serialVersionUID = 7997917255135732431L;

	public static boolean stateFlag=false;
	
	protected DragIconBar iconBar; //the DragIconBar that contains this DragIcon
	protected MouseEvent pressEvent=null; //used to remember the press that started this drag
	protected Image image; //the image for this icon
	protected Object param=null; //an object to be passed with this icon

	/**
	 * Constructor.
	 * 
	 * @param image the image to display in this icon
	 */
	public DragIcon(Image image) {
		this.image=image;
		setFocusable(true);
		addMouseListener(this);
		addFocusListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Set the object to be returned as a parameter.
	 *
	 * @param param the parameter object
	 */
	public void setParam(Object param) {
		this.param=param;
	}

	/** 
	 * Get the parameter object associated with this DragIcon.
	 * 
	 * @return the parameter object
	 */
	public Object getParam() {
		return param;
	}

	/** 
	 * Specify the DragIconBar that contains this icon.
	 * 
	 * @param iconBar the icon bar that will contain this icon
	 */
	public void setIconBar(DragIconBar iconBar) {
		this.iconBar=iconBar;
	}

	/** 
	 * Sets the focus to this component since it was clicked on.
	 * 
	 * @param e the MouseEvent that indicates the icon was clicked.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		requestFocusInWindow();
	}

	/**When this <em>DragIcon</em> receives focus — either from the user or
	 * programmatically — it becomes the current icon of the containing
	 * <em>DragIconBar</em>, which then notifies its listeners.
	 * @param e the FocusEvent that was triggered.
	 */
	@Override
	public void focusGained(FocusEvent e) {
		repaint();
		// notify the listeners of the change in selection
		if (iconBar!=null) {
			iconBar.curIcon=this;
			iconBar.fireStateChanged();
		}
	}

	/**When this <em>DragIcon</em> loses focus — either from the user or
	 * programmatically — the containing <em>DragIconBar</em> no longer
	 * has it as its current icon.
	 * @param e the FocusEvent that was triggered.
	 */
	@Override
	public void focusLost(FocusEvent e) {
		// if this was the bar's current icon, clear it; then redraw to update the border
		if (iconBar!=null) {
			if (iconBar.curIcon==this)
				iconBar.curIcon=null;
		}
		repaint();
	}

	/** Paints the image of this icon, with a bevelled frame when it has the focus.
	 * @param g the Graphics object to draw to
	 */
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics gc=g.create();
		Dimension dim=getSize();
		// focused icons get a bevelled frame
		if (isFocusOwner()) {
			if (image!=null)
				gc.drawImage(image, 0, 0, this);
			gc.setColor(Color.GRAY);
			gc.draw3DRect(0, 0, dim.width-1, dim.height-1, false);
			gc.setColor(Color.WHITE);
			gc.draw3DRect(1, 1, dim.width-2, dim.height-2, false);
		}
		else if (image!=null)
				gc.drawImage(image, -1, -1, this);
		gc.dispose();
	}

	/** When the mouse enters this icon, call <em>Component.setBorder()</em> to
	 * change the border...
	 * @param e the MouseEvent that originated from this component.
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
	}

	/** When the mouse exits this component, call <em>Component.setBorder()</em>
	 * to change the border again.
	 * @param e the MouseEvent that originated from this component.
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		setBorder(BorderFactory.createEmptyBorder());
	}

	/**Sets the image shown by this icon and repaints it.
	 * @param image the image to set
	 */
	public void setImage(Image image) {
		this.image=image;
		repaint();
	}

	/**For <em>TransferHandler</em> compatibility, record the MouseEvent that
	 * initiated this series of events.
	 * @param e the MouseEvent
	 * @see MouseListener#mousePressed
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if (image!=null) {
			pressEvent=e;
			e.consume();
		}
	}

	/**
	 * Called when a MouseEvent has been pressed within this component.
	 * After some distance, assume it's a drag operation, so call
	 * <em>exportAsDrag</em> on the <em>TransferHandler</em>.
	 *
	 * @param e the MouseEvent that invoked this method
	 * @see MouseMotionListener#mouseDragged
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if (image!=null) {
			if (pressEvent!=null) {
				e.consume();
				// holding Ctrl copies the image, otherwise it is moved
				int mods=e.getModifiersEx()&MouseEvent.CTRL_DOWN_MASK;
				mods=(mods==MouseEvent.CTRL_DOWN_MASK)?TransferHandler.COPY:TransferHandler.MOVE;
				int dx=Math.abs(e.getX()-pressEvent.getX());
				int dy=Math.abs(e.getY()-pressEvent.getY());
				// Arbitrarily define a 5-pixel shift as the
				// official beginning of a drag.
				if (dx>5 || dy>5) {
					// This is a drag, not a click.
					JComponent c=(JComponent)e.getSource();
					TransferHandler th=c.getTransferHandler();
					// Tell the transfer handler to initiate the drag.
					if (th!=null)	
						th.exportAsDrag(c, pressEvent, mods);
					pressEvent=null;
				}
			}
		}
	}

	/** Not used.
	 * @param e the MouseEvent that invoked this method
	 * @see MouseMotionListener#mouseMoved(MouseEvent)
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
	}

	/** Forgets the press that might have started a drag.
	 * @param e the MouseEvent that invoked this method
	 * @see MouseListener#mouseReleased(MouseEvent)
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
	    pressEvent=null;
	}
}
