/*
 * Ties the case selector's layout to the licensed-case check box. When it is ticked, the case type
 * box appears, and so does the custom-case box if any cases exist. When it is unticked, both are
 * hidden.
 */
package com.miroria.app.datascreen;

import com.miroria.api.setup.AProperties;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SelectionVisibilityListener implements ItemListener
{
	SelectionVisibilityListener(CaseSelector caseSelector)
	{
		this.caseSelector = caseSelector;
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		boolean licensed = caseSelector.licensedCaseBox.isSelected();
		caseSelector.caseTypeBox.setVisible(licensed);
		// With a caseCount of zero, the custom-case box is left exactly as it was.
		if (caseSelector.caseCount > 0)
		{
			caseSelector.customCaseBox.setVisible(licensed);
			// The custom box's tick follows the licensed box only when the stored boolean property
			// is true; otherwise the tick is forced off.
			if (AProperties.getBool(boolKey))
			{
				caseSelector.customCaseBox.setSelected(licensed);
			}
			else
			{
				caseSelector.customCaseBox.setSelected(false);
			}
		}
		if (licensed)
		{
			// Packing first resizes the dialog for the newly shown box before focus moves into it.
			caseSelector.pack();
			caseSelector.caseTypeBox.requestFocus();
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
					key = 101;
					break;
				case 1:
					key = 112;
					break;
				case 2:
					key = 124;
					break;
				case 3:
					key = 121;
					break;
				default:
					key = 116;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private final CaseSelector caseSelector;

	private static final String boolKey = decode("");
}
