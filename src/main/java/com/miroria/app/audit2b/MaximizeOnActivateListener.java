/*
 * On the first activation of an audit frame, sets it to three quarters of its parent's size,
 * centres it, maximizes it, and removes the close menu item if the frame cannot be closed. Setting
 * the initialized flag makes later activations do nothing.
 */
package com.miroria.app.audit2b;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class MaximizeOnActivateListener extends InternalFrameAdapter {
	final AuditFrame auditFrame;
	MaximizeOnActivateListener(AuditFrame _auditFrame) {
		super();
		auditFrame = _auditFrame;
	}
	
	/**
	 * Size and maximize this window the first time it is activated
	 */
	public void internalFrameActivated (InternalFrameEvent e) 
	{ 
	if (auditFrame.initialized)
	  return;
	
	Dimension d = auditFrame.getParent().getSize();
	auditFrame.setSize (d.width*3/4, d.height*3/4);
	auditFrame.setLocation ((d.width-auditFrame.getWidth())/2, (d.height-auditFrame.getHeight())/2);
	
	// A refused maximize is ignored, and the frame keeps its centred size.
	try { auditFrame.setMaximum(true); } catch (Exception ex){};
	
	if (!auditFrame.isClosable())
	    auditFrame.menu.remove (auditFrame.closeItem);
	
	auditFrame.initialized = true;
	}
}
