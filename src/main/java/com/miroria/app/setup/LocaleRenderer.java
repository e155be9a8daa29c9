package com.miroria.app.setup;

import com.miroria.api.utils.Lang;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a locale of the setup's language choice with its flag and its own name.
 */
class LocaleRenderer extends DefaultListCellRenderer
{
	final SetupDialog dialog;

	LocaleRenderer(SetupDialog dialog)
	{
		this.dialog = dialog;
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if(value instanceof Locale)
		{
			Locale locale = (Locale)value;
			setText(locale.getDisplayName(locale));
			setIcon(Lang.getFlag(locale));
		}
		return this;
	}
}
