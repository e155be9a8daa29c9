/*
 * Swing action that, when fired, asks the text editor it was built with to save its text.
 */
package com.miroria.api.drawing2.core.avg.tools;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class SaveAction extends AbstractAction {
	
	private static final long serialVersionUID = -4071449882538246296L;
	
	final TextTool.TextEditor editor;

	SaveAction(TextTool.TextEditor editor) {
		this.editor = editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		editor.save();
	}
}
