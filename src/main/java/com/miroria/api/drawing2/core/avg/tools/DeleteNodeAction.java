/*
 * Swing action that removes the pointer editor's focused node from its layer, repaints the area it
 * covered, then clears the focus.
 */
package com.miroria.api.drawing2.core.avg.tools;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DeleteNodeAction extends AbstractAction {

	private static final long serialVersionUID = -4534178235065620780L;
	final PointerTool.PointerEditor editor;

	DeleteNodeAction(PointerTool.PointerEditor editor, String name) {
		super(name);
		this.editor=editor;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Does nothing when no node has focus.
		if (editor.focusNode==null) return;
		editor.layer.removeNode(editor.focusNode);
		// The repaint is limited to the delegate's shape bounds and is skipped when there is no
		// delegate.
		if (editor.delegate!=null)
			editor.getTool().getCanvas().partialRedraw(editor.delegate.shape.getBounds());
		editor.setFocus(null);
	}
}
