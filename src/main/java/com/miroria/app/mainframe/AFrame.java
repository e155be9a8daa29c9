package com.miroria.app.mainframe;

import javax.swing.JMenu;

/**
 * The application window as seen by the frames inside it: it hands out the
 * image menu that image views fill.
 */
interface AFrame
{
	JMenu getImageMenu();
}
