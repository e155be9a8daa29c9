package com.miroria.app.query;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//Disposes the dialog when its window is closing

class CloseWindowAdapter extends WindowAdapter {
	
	final QueryEditDialog owner;

	CloseWindowAdapter(QueryEditDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void windowClosing(WindowEvent e) {	
		owner.dispose();
	}
}
