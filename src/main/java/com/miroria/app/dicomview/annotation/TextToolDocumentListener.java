/*
 * Document listener that calls updateEditorBounds on each insertion or removal, so the field is
 * re-placed around the anchor after every edit.
 */
package com.miroria.app.dicomview.annotation;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class TextToolDocumentListener 
	implements DocumentListener 
{

	TextToolDocumentListener(TextTool textTool) 
	{	this.textTool = textTool; }

	public void insertUpdate(DocumentEvent e) 
	{	textTool.updateEditorBounds(); }

	public void removeUpdate(DocumentEvent e) 
	{	textTool.updateEditorBounds(); }

	/**
	 * Attribute changes do not change the text, so the bounds are left as they are.
	 */
	public void changedUpdate(DocumentEvent e) 
	{}

	 

	final TextTool textTool;

}
