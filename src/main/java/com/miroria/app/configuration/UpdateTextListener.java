/*
 * Saves the block's sequence field under its text id and keeps the id Text.setUserText returns. It
 * then redisplays the stored text and refreshes the screen.
 */
package com.miroria.app.configuration;

import com.miroria.api.data.Text;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateTextListener
	implements ActionListener {
	final ConfigScreen screen;
	final BlockPanel block;
	UpdateTextListener(BlockPanel blockPanel, ConfigScreen ownerScreen) {
		block = blockPanel;
		screen = ownerScreen;
	}

	public void actionPerformed(ActionEvent ae) {
		block.sequenceDna =
			Text.setUserText(block.sequenceDna, block.sequenceField.getText());
		if (ConfigScreen.guard == 0) {
			// A non-positive id returns before the field reload and the screen refresh.
			if (block.sequenceDna <= 0) return;
			block.sequenceField.setText(Text.get(block.sequenceDna));
		}
		block.screen.refresh();
	}
}
