package com.miroria.app.configuration;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

// Takes the trimmed name from the field and lets the dialog check the row

class TextFieldVerifier extends InputVerifier
{
	TextFieldVerifier(ConfigRow row, ConfigDialog dlg)
	{
		configRow = row;
		dialog = dlg;
	}

	@Override
	public boolean verify(JComponent input)
	{
		configRow.text = configRow.nameField.getText().trim();
		return configRow.dialog.checkRow(configRow.row);
	}

	private final ConfigRow configRow;
	private final ConfigDialog dialog;
}
