package com.miroria.app.mainframe;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class FocusRefreshAdapter extends FocusAdapter
{
final LicenseDialog dialog;

FocusRefreshAdapter(LicenseDialog dialog)
	{
	this.dialog = dialog;
	}

//  Notify the dialog when its host input field gains the focus

@Override
public void focusGained(FocusEvent e)
	{
	if (e.getSource() == dialog.hostInput)
		dialog.focusOkButton();
	}
} // FocusRefreshAdapter
