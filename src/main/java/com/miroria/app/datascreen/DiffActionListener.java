package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DiffActionListener implements ActionListener {
	final ValidationDialog owner;
	/**
	 * Constructor.
	 */
	DiffActionListener(ValidationDialog owner) {
		this.owner = owner;
	}

	/**
	 * Shows the archive diff of the exam.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		owner.showArchiveDiff();
	}
}
