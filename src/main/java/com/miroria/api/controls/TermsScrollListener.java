package com.miroria.api.controls;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is responsible for setting the control buttons and message
 * according to whether the user has reached the bottom of the Terms And 
 * Conditions text.
 */
class TermsScrollListener implements ChangeListener {
	final TermsAndConditions owner;
	private static final String resourceKey;

	static {
		// the resource key is stored XOR-masked with a repeating five-value key
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 13;
				break;
			case 1:
				mask = 105;
				break;
			case 2:
				mask = 83;
				break;
			case 3:
				mask = 5;
				break;
			default:
				mask = 48;
				break;
			}
			chars[i] = (char) (chars[i] ^ mask);
		}
		resourceKey = new String (chars).intern();
	}

	TermsScrollListener(TermsAndConditions termsDialog) {
		owner = termsDialog;
	}

	@Override
	public void stateChanged (ChangeEvent ce) {
		if (!BasicFreeDialog.bypassFlag) {
			if (owner.accepted)
				return;
		}
		Rectangle viewRect = owner.scrollPane.getViewport().getViewRect();
		Dimension size = owner.scrollPane.getViewport().getViewSize();
		boolean b = false;
		if (!BasicFreeDialog.bypassFlag) {
			if ((viewRect.y + viewRect.height) < size.height) {
				owner.ok.setEnabled (false);
				owner.messageLabel.setText (BasicDialog.res.getString (resourceKey));
				return;
			}
			b = owner.ok.isEnabled();
		}
		if (!BasicFreeDialog.bypassFlag) {
			if (b)
				return;
			owner.accepted = true;
		}
		owner.messageLabel.setText ("");
		owner.ok.setEnabled (true);
	}

}
