/*
 * Swing action that discards the text currently being typed, by calling cancel on the TextTool it
 * was created with.
 */
package com.miroria.app.dicomview.annotation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CancelAction 
	extends AbstractAction 
{

	CancelAction(TextTool textTool)
	{	super(); this.textTool = textTool; }

	public void actionPerformed(ActionEvent e)
	{	textTool.cancel(); }

	 

	final TextTool textTool;

}
