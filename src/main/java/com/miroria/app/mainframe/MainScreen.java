package com.miroria.app.mainframe;

import java.awt.Color;

/**
 * A launch screen of the main desktop: its title, background image, colours
 * and the items it offers. The setup dialog stores the chosen screen by name.
 */
public enum MainScreen
{
	OBSTETRIC("Obstetrics", "images/obstetric.png", new Color(0, 51, 102), new Color(80, 80, 80),
			MainMenuItem.values());

	private final String title;
	private final String imagePath;
	private final Color highlightColor;
	private final Color textColor;
	private final MainMenuItem[] items;

	MainScreen(String title, String imagePath, Color highlightColor, Color textColor, MainMenuItem[] items)
	{
		this.title = title;
		this.imagePath = imagePath;
		this.highlightColor = highlightColor;
		this.textColor = textColor;
		this.items = items;
	}

	MainMenuItem[] getItems()
	{
		return items.clone();
	}

	public String getTitle()
	{
		return title;
	}

	String getImagePath()
	{
		return imagePath;
	}

	Color getHighlightColor()
	{
		return highlightColor;
	}

	Color getTextColor()
	{
		return textColor;
	}
}
