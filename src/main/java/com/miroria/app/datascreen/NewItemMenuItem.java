package com.miroria.app.datascreen;

import javax.swing.JMenuItem;

/** The menu entry of a text field's list that opens the list editor. */
class NewItemMenuItem extends JMenuItem {

	private static final long serialVersionUID = 1L;

	final ButtonPanel2 panel;
	/** The name of the list. */
	final String list;

	NewItemMenuItem(ButtonPanel2 panel, String label) {
		super(label);
		this.panel = panel;
		list = panel.list;
		setName(panel.getName());
		addActionListener(new OpenListEditorAction(this, panel));
	}
}
