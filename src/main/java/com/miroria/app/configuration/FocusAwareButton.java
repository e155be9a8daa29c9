/*
 * A button that sets the dialog's focusRequested flag every time requestFocus is called on it,
 * before passing the request on to the normal handling.
 */
package com.miroria.app.configuration;

import com.miroria.api.controls.AButton;

@SuppressWarnings("serial")
class FocusAwareButton extends AButton
{
	FocusAwareButton(ConfigDialog dialog, String title)
	{
		super(title);
		this.dialog = dialog;
	}

	@Override
	public void requestFocus()
	{
		dialog.focusRequested = true;
		super.requestFocus();
	}

	private final ConfigDialog dialog;
}
