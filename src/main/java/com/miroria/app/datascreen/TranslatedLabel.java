package com.miroria.app.datascreen;

import javax.swing.JLabel;

class TranslatedLabel extends JLabel
{
	TranslatedLabel(StatusBar statusBar)
	{
		this.statusBar = statusBar;
	}
	/*
	returns the translation of super.getText() only if
	the status text is persistent, otherwise the text as set
	(also while JLabel's constructor asks, before statusBar is set).
	*/
	@Override
	public String getText()
	{
		return statusBar != null && statusBar.persistent ? DataFrame.getResource().getString(super.getText()) : super.getText();
	}
	String getPlainText()
	{
		return super.getText();
	}
	private final StatusBar statusBar;
}
