/*
 * Handles validation of a FrameHost. A trimmed title that is empty, or equal to a bundle default,
 * sends focus back to the title field with a sound. Otherwise the validator is checked, and on
 * failure its error is shown. The host exits only if save() returns true.
 */
package com.miroria.app.query;

import com.miroria.api.controls.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// validate

class ValidateActionListener implements ActionListener {
	
	final FrameHost owner;
	private static final String strings;
	// The string is stored XOR-encoded and decoded once when the class is loaded
	static {
		char[] zz="".toCharArray();
		for(int p=0;p<zz.length;p++) zz[p]=(char)(zz[p]^"~5P^M".charAt(p%5));
		strings=new String(zz).intern();
	}
	
	ValidateActionListener(FrameHost owner) {
		this.owner = owner;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		int x=QueryFrame.flowFlag;
		String s = owner.titleField.getText().trim();
		if (!(x!=0)&&(s.length() == 0||s.equals(QueryFrame.bundle.getString(strings)))) {
			owner.titleField.requestFocus();
			Messages.sound(1);
			
		}
		else if (x!=0) Messages.sound(s.length());
		else if (!owner.validator.isValid()) {Messages.sound(1);owner.validator.showError();}
		else if (owner.save()) owner.exit();
	}
}
