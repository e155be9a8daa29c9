/*
 * Swing action that turns the typed text into an annotation, by calling commit on the TextTool it
 * was created with.
 */
package com.miroria.app.dicomview.annotation;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class CommitAction 
	extends AbstractAction 
{

	CommitAction(TextTool textTool) 
	{	super(); this.textTool = textTool; }

	public void actionPerformed(ActionEvent e)
	{	textTool.commit(); }

	final TextTool textTool;


}
