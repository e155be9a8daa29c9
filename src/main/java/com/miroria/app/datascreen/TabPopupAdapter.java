/*
 * Shows a one-item popup menu on the record tab bar when the popup trigger occurs while the
 * second-to-last tab is selected, as long as that is not the first tab. Press and release are both
 * checked because platforms raise the popup trigger on different mouse events.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.APopupMenu;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TabPopupAdapter extends MouseAdapter
{
	TabPopupAdapter(DataScreenPanel dataScreenPanel)
	{
		this.panel = dataScreenPanel;
	}
	@Override
	public void mousePressed(MouseEvent e)
	{
		int selIndex = panel.recordBar.getSelectedIndex();
		// With 5 tabs the menu appears only when tab 3 is selected. With 2 tabs, index 0 matches
		// the count test but fails the selIndex > 0 test, so no menu appears.
		if (e.isPopupTrigger() &&
			selIndex > 0 &&
			selIndex == panel.recordBar.getTabCount() - 2)
		{
			APopupMenu popupMenu = new APopupMenu(new PopupSelectHandler(this));
			// The item text is looked up in the DataFrame resource bundle under the stored key.
			popupMenu.addItem(DataFrame.getResource().getString(menuLabelKey),1,false,false);
			popupMenu.show(panel.recordBar,e.getX(),e.getY());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		int selIndex = panel.recordBar.getSelectedIndex();
		if (e.isPopupTrigger() &&
			selIndex > 0 &&
			selIndex == panel.recordBar.getTabCount() - 2)
		{
			APopupMenu popupMenu = new APopupMenu(new PopupSelectListener(this));
			popupMenu.addItem(DataFrame.getResource().getString(menuLabelKey),1,false,false);
			popupMenu.show(panel.recordBar,e.getX(),e.getY());
		}
	}

	/**
	 * Each character is XORed with one of five values chosen by its index modulo 5, and the result
	 * is interned.
	 */
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 92;
					break;
				case 1:
					key = 108;
					break;
				case 2:
					key = 21;
					break;
				case 3:
					key = 47;
					break;
				default:
					key = 77;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Not private, and the popup handlers are constructed with this adapter.
	 */
	final DataScreenPanel panel;

	private static final String menuLabelKey = decode("");
}
