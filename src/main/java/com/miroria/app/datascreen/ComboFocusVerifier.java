package com.miroria.app.datascreen;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/** Lets the focus leave the code field of the translation dialog only with a code entered. */
class ComboFocusVerifier extends InputVerifier {

	final TranslationEditDialog dialog;

	ComboFocusVerifier(TranslationEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean verify(JComponent input) {
		return dialog.codeField.getText().trim().length() > 0;
	}
}
