/*
 * A menu item whose stored text is the numeric id of a case type. getText turns that id into the
 * type's label from CaseTypes, and empty text stays empty.
 */
package com.miroria.app.mainframe;

import com.miroria.api.datascreen.CaseTypes;

import javax.swing.JMenuItem;

class NumberedMenuItem extends JMenuItem
	{
	final MiroriaFrame frame;

	NumberedMenuItem(MiroriaFrame frame, int id)
		{
		super (id + "");
		this.frame = frame;
		}
		
	@Override
	public String getText()
		{
		String t = super.getText();
		// Empty text returns early, so Integer.valueOf never sees an empty string. Any other text
		// must parse as an integer.
		if (t.length() == 0) return "";
		return CaseTypes.getLabel(Integer.valueOf(t));
		}
	}
