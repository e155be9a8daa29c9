/*
 * A Swing action, named by its caller, that programmatically clicks the list editor's cancel
 * button each time it is performed.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ProxyClickAction extends AbstractAction {

	final ListEditor editor;
	
	ProxyClickAction (ListEditor view, String actionName) {
		super (actionName);
		editor = view;
	}
	
	@Override
	public void actionPerformed (ActionEvent e) {
		editor.cancelButton.doClick ();
	}
}
