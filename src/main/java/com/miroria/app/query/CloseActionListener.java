/*
 * Closes the owning result frame when its close button fires, using setClosed(true) and ignoring
 * any exception, such as a vetoed close.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// The close button

class CloseActionListener implements ActionListener {

	final ResultFrame owner;
	
	CloseActionListener(ResultFrame owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		try {
			owner.setClosed(true);
    	} catch (Exception x) {}
	}
}
