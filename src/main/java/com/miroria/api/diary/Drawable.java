package com.miroria.api.diary;

import java.awt.Rectangle;

/**
 * Something drawn on a clinic page: its rectangle for the minute at the top of the page and the
 * page width (one pixel for each minute), and whether it is highlighted.
 */
public interface Drawable
{
	public Rectangle getRect(int topMinutes, int width);

	public void setHighlight(boolean highlight);
}
