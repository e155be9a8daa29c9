package com.miroria.app.mainframe;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Listener for keyboard, that navigates on the menu items and activates an item by its letter.
 * <code>Ctrl + F11</code> toggles the painting mode of the desktop.
 */

class KeyNavigationAdapter extends KeyAdapter
{
private static final String[] strings;

final MainDesktop desktop;

KeyNavigationAdapter(final MainDesktop desktop)
	{
	super();
	this.desktop = desktop;
	}

@Override
public void keyPressed(KeyEvent e)
	{
	int keyCode;
	if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0)
		{
		keyCode = e.getKeyCode();
		if (keyCode == KeyEvent.VK_F11)
			{
			desktop.painting = !desktop.painting;
			desktop.repaint();
			// when painting is switched off, print the curve points relative to the desktop size
			if (!desktop.painting)
				{
				Point[] p = desktop.curve.getPoints();
				Dimension dim = desktop.getSize();
				desktop.stepFactors = new float[p.length*2];
				for (int i=0; i<p.length; i++)
					{
					desktop.stepFactors[i*2] = (float)p[i].x/(float)dim.width;
					desktop.stepFactors[i*2+1] = (float)p[i].y/(float)dim.height;
					System.out.println(desktop.stepFactors[i*2]+strings[0]+desktop.stepFactors[i*2+1]+strings[1]);
					}
				}
			return;
			}
		}
	keyCode = e.getKeyCode();
	//
	// arrow keys move the selection, Enter activates the selected item
	//
	switch(keyCode)
		{
		case 37:
		case 38:
			desktop.selectedIndex--;
			if (desktop.selectedIndex < 0)
				desktop.selectedIndex = desktop.items.length-1;
			desktop.repaint();
			return;
		case 39:
		case 40:
			desktop.selectedIndex++;
			if (desktop.selectedIndex == desktop.items.length)
				desktop.selectedIndex = 0;
			desktop.repaint();
			return;
		case 10:
			if (desktop.selectedIndex < 0) return;
			desktop.onClick(desktop.items[desktop.selectedIndex]);
			return;
		}
	}

// key typed without Ctrl or Alt: select and activate the item with this letter

@Override
public void keyTyped(KeyEvent e)
	{
	char key;
	
	if ((e.getModifiers() & InputEvent.CTRL_MASK) != 0) return;
	if ((e.getModifiers() & InputEvent.ALT_MASK) != 0) return;
	key = Character.toUpperCase(e.getKeyChar());
	int i=0;
	MainMenuItem[] items = desktop.items;
	for (MainMenuItem item : items)
		{
		if (Character.toUpperCase(item.getMnemonic()) == key)
			{
			desktop.selectedIndex = i;
			desktop.repaint();
			desktop.onClick(item);
			return;
			}
		i++;
		}
	}

// decode the string table: each char is XORed with a five-value rolling key
static
{
String[] as = { "", "" };
for (int i = 0; i < as.length; i++)
	{
	char[] ca = as[i].toCharArray();
	for (int j = 0; j < ca.length; j++)
		{
		int k;
		switch (j % 5)
			{
			case 0:	k = 76; break;
			case 1:	k = 41; break;
			case 2:	k = 110; break;
			case 3:	k = 127; break;
			default: k = 76;
			}
		ca[j] = (char)(ca[j] ^ k);
		}
	as[i] = new String(ca).intern();
	}
strings = as;
}

} // KeyNavigationAdapter
