/*
 * A flag label drawn in blue text; both constructors pass their arguments to FlagLabel, keep the
 * dialog and set a blue foreground.
 */
package com.miroria.app.datascreen;

import java.awt.Color;

class BlueFlagLabel extends FlagLabel
{
	final FlagDialog dialog;

	BlueFlagLabel(FlagDialog dialog, String s)
	{
		super(dialog, s);
		this.dialog = dialog;
		setForeground(Color.blue);
	}

	BlueFlagLabel(FlagDialog dialog, String s, String name)
	{
		super(dialog, s, name);
		this.dialog = dialog;
		setForeground(Color.blue);
	}
}
