/*
 * Input verifier that accepts every value but lets focus leave only once the translation dialog's
 * name field holds text.
 */
package com.miroria.app.datascreen;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class FieldInputVerifier extends InputVerifier
{
	FieldInputVerifier(TranslationEditDialog dialog)
	{
		this.dialog = dialog;
	}
	@Override
	public boolean verify(JComponent jComponent)
	{
		return true;
	}

	// focus stays in the field while it is empty
	@Override
	public boolean shouldYieldFocus(JComponent jComponent)
	{
		// The check reads the dialog's nameField, not the component passed in, so the rule depends
		// on that field whichever component this verifier is attached to.
		int length = dialog.nameField.getText().length();
		return (length != 0);
	}

	private final TranslationEditDialog dialog;
}
