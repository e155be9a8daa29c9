package com.miroria.api.drawing2.core.avg.tools;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// repositions the editor's field whenever text is inserted into or removed from it
 class EditorDocumentListener implements DocumentListener {
	final TextTool.TextEditor editor;

	/**Constructor.
	 * @param editor the editor to use for this listener
	 */
	EditorDocumentListener(TextTool.TextEditor editor) {
		this.editor=editor;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public void insertUpdate(DocumentEvent e) {
		editor.positionField();
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public void removeUpdate(DocumentEvent e) {
		editor.positionField();
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
	}
}
