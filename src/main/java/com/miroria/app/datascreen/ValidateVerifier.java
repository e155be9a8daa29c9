package com.miroria.app.datascreen;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class ValidateVerifier extends InputVerifier {
	final FieldEditor owner;
	/**
	 * Our constructor.
	 * 
	 * @param fieldEditor our editor
	 */
	ValidateVerifier(FieldEditor fieldEditor) {
		owner = fieldEditor;
	}

	/**
	 * Implements the verify() method by simply calling the edit's validation
	 * method.
	 * 
	 * @param c UI component to be verified
	 * @return result field from the Validate method of our owner FieldEditor
	 */
	@Override
	public boolean verify(JComponent c) {
		return owner.Validate(true);
	}
}
