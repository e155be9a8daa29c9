package com.miroria.app.dicomview.interaction;

import com.miroria.app.dicomview.DCMViewport;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Timer;

/**
 * @purpose  Performs zooming in/out on a component
 **/
public class ZoomTool implements InteractionTool, MouseListener, MouseMotionListener, ActionListener
{
	//resource name of the tool icon, stored encoded
	private static final String ICON_RESOURCE = decode("");

	//save a reference to the zooming JComponent
	private Object target;

	//Scaling fator currently applied to the viewport
	private double scaleFactor = 1.0d;

	//zoom direction
	private int zoomDirection = 0;

	//Cursor to set on the JComponent when activated
	private Cursor cursor;

	//Timer used for "continuous " zooming
	private Timer timer;

	//Location in the view coordinates where zooming takes place
	private Point anchor;

	//Minimum scaling fact that can be set for this
	private double minScaleFactor;

	public ZoomTool()
	{
		minScaleFactor = 1.0;

		//create the cursor
		cursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);

		//create the timer
		timer = new Timer(150, this);

		//assoicate later
		timer.setRepeats(true);
	}

	//XOR-decodes a string constant
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 80;
					break;
				case 1:
					key = 117;
					break;
				case 2:
					key = 22;
					break;
				case 3:
					key = 119;
					break;
				default:
					key = 109;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.interaction.InteractionTool#activate(com.miroria.app.dicomview.DCMViewport)
	 */
	public void activate(DCMViewport target)
	{
		this.target = target;

		//keep track of the current zoom factor
		scaleFactor = target.getTransform().getScaleX();

		//add listeners
		target.addMouseListener(this);
		target.addMouseMotionListener(this);
        target.setCursor(cursor);
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.interaction.InteractionTool#reset(com.miroria.app.dicomview.DCMViewport)
	 */
	public void reset( DCMViewport target)
	{
		//Save the current transformation as the "normal" transform
		if (target != null)
		{
			this.scaleFactor = target.getTransform().getScaleX();
		}
		else
		{
			scaleFactor = 1.0;
		}

		//if the timer is running, stop it
		if (timer.isRunning())
		{
			timer.stop();
		}
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.interaction.InteractionTool#deActivate()
	 */
	public void deActivate()
	{
		((Component)target).removeMouseListener(this);
		((Component)target).removeMouseMotionListener(this);
		((Component)target).setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		target = null;
	}

	/* (non-Javadoc)
	 * @see com.miroria.app.dicomview.interaction.InteractionTool#getIcon()
	 */
	public Icon getIcon()
	{
		//Return the Zoom icon
		return new ImageIcon(getClass().getResource(ICON_RESOURCE));
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent arg0) {
		//DO NOTHING
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e)
	{
		//If the timer is running , stop iit.
		//Note: a new press may change the zoom direction
		if (timer.isRunning())
		{
			timer.stop();
		}

		//If the event is consumed by the target, do nothing here
		if (e.isConsumed())
		{
			return;
		}

		//check if we have a left or right click; ignore other buttons
		if ((e.getButton() == MouseEvent.BUTTON1) || (e.getButton() == MouseEvent.BUTTON3))
		{
			//set the zoom direction to "zoom in" (value '0')
			zoomDirection = 0;
		}
		else
		{
			return;
		}

		//check if we have a right click
		if (e.getButton() == MouseEvent.BUTTON3)
		{
			//set the zoom direction to "zoom out" (vlaue '1')
			zoomDirection = 1;
		}

		if (e.isShiftDown())
		{
			// zoom out if shift pressed
			zoomDirection = 1;
		}

		//the mouse is pressed at the zoom anchor location
		//save the anchor and initiate the zoom
		anchor = e.getPoint();
		actionPerformed(null);
		timer.start();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e)
	{
		//Check if we have a left or right mouse button
		if ((e.getButton() == MouseEvent.BUTTON1) || (e.getButton() == MouseEvent.BUTTON3))
		{
			//If the timer is not running, do nothing
			if (timer.isRunning() == false)
			{
				return;
			}

			//stop the timer
			timer.stop();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e)
	{
		//Do nothing
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e)
	{
		//Do nothing
	}

	//method to perform zoom
	private void applyZoom(Point anchor) {
		//Build the scale transform from the current scale factor
		AffineTransform zoom = AffineTransform.getScaleInstance(scaleFactor, scaleFactor);

		//Save the old transform
		AffineTransform oldTransform = new AffineTransform(((Transformable)target).getTransform());

		//set the target's transform
		((Transformable)target).setTransform(zoom);

		//only a JComponent target can be refreshed and scrolled
		if (!(target instanceof JComponent))
		{
			return;
		}

		//refresh the display
		Component comp = (Component) target;
		comp.repaint();

		//determine if the target is in a viewport
		if ((comp.getParent() == null) || (comp.getParent() instanceof JViewport == false))
		{
			//Can't handle this
			return;
		}

		//get a refernce to the parent as a JViewport
		JViewport viewport = (JViewport) comp.getParent();

		//Next, we have to translate the view so that the anchor point is always at the same location
		//in the view port as it was before zooming
		//Create a new point that will store the anchor in model coordinates
		Point anchorInModel = new Point(anchor);

		//transform it to model coordinates
		try
		{
			oldTransform.inverseTransform(anchor, anchorInModel);
		}
		catch (NoninvertibleTransformException e)
		{
			//Do nothing
			return;
		}

		//It'll be easier to compare if the anchor is #relative value to the current view port#
		Dimension rel = new Dimension(anchor.x - viewport.getViewPosition().x, anchor.y - viewport.getViewPosition().y);

		//we now transform the model coordinates to view coordinats using the new transformation
		Point resetPoint = new Point();
	    zoom.transform(anchorInModel, resetPoint);

	    //now the transformed result should be sbtracted from the relative location above
	    //and the result is to be set as the view position
	    //we also need to clamp the result to [0,0]
	    resetPoint.translate(-rel.width, -rel.height);
	    resetPoint.x = Math.max(resetPoint.x, 0);
	    resetPoint.y  = Math.max(resetPoint.y, 0);

	    //now set the view port position
	    viewport.setViewPosition(resetPoint);
	}

	/**
	 * Sets the minimum scale factor that zooming may reach.
	 */
	public void setMinScaleFactor(double minScaleFactor)
	{
		this.minScaleFactor = minScaleFactor; //set the minimum zooming factor
	}

	/**
	 * @return the minimum scaling factor set on this tool
	 */
	public double getMinScaleFactor()
	{
		return this.minScaleFactor;
	}

	/**
	 * Set the current zoom factor
	 */
	public void setScaleFactor (double scaleFactor)
	{
		this.scaleFactor = scaleFactor;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent arg0)
	{
		//Depending on the zoom direction, zoom in our out
		if (zoomDirection == 0)
		{
			//zoom in 5%
			scaleFactor *= 1.05d;

			//if timer event, increase the effective anchor location
			if (arg0 != null)
			{
				anchor.x *= 1.05d;
				anchor.y *= 1.05d;
			}
		}

		else if (zoomDirection == 1)
		{
			//zoom out 5%
			scaleFactor /= 1.05d;
			if (arg0 != null)
			{
				anchor.x /= 1.05d; //reduce anchor location
				anchor.y /= 1.05d;
			}
		}

		//Keep the scale factor from going below the minimum scale factor
		scaleFactor = Math.max(scaleFactor, minScaleFactor);
		applyZoom(anchor);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public void mouseDragged(MouseEvent e)
	{
		//Save the location of the anchor. If the mouse button was pressed below
		//then moving the mouse would make it "dragged"
		anchor = e.getPoint();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent arg0) {
		//Do nothing
	}
}
