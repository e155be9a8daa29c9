package com.miroria.app.query;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Give focus to the text field when the dialog is activated

class FocusWindowAdapter extends WindowAdapter {
	
	final QueryEditDialog owner;
	
	FocusWindowAdapter(QueryEditDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void windowActivated(WindowEvent e) {
			owner.tf.grabFocus();
	}
}
