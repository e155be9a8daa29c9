/*
 * Swing action that, when fired, tells the text editor it was built with to cancel its edit.
 */
package com.miroria.api.drawing2.core.avg.tools;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

	class CancelAction extends AbstractAction {

		private static final long serialVersionUID = 2924060027792557898L;
		final TextTool.TextEditor editor;

		CancelAction(TextTool.TextEditor editor) {
			this.editor = editor;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			editor.cancel();
		}
	}
