package com.miroria.app.audit;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ShownListener extends ComponentAdapter {
	@Override
	public void componentShown(ComponentEvent e) {
		owner.applyLimit();
	}
	final DatePanel owner;

	ShownListener(DatePanel owner) {
		this.owner = owner;
	}
}
