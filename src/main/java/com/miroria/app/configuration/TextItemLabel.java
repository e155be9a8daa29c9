/*
 * A label showing the stored text for one id, refreshed through updateText.
 */
package com.miroria.app.configuration;

import com.miroria.api.data.Text;

import javax.swing.JLabel;

class TextItemLabel
	extends JLabel {
	int textId;
	final ConfigPanel owner;
	public TextItemLabel(ConfigPanel panel, int dna) {
		super();
		owner = panel;
		textId = dna;
		// Show the current text for this id.
		setText(Text.get(textId));
	}

	void updateText(int dna) {
		if (ConfigScreen.guard == 0) {
			// A broadcast update for another id is ignored, so only labels holding that id reload.
			if (textId != dna) return;
		}
		setText(Text.get(dna));
	}
}
