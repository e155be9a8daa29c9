package com.miroria.app.mainframe;

import javax.swing.JEditorPane;

/**
 * The read-only HTML pane of the action panel; its links open in the browser.
 */
class LinkPane extends JEditorPane
{
	final ActionPanel panel;

	LinkPane(ActionPanel panel, String html)
	{
		super("text/html", html);
		this.panel = panel;
		setEditable(false);
		setOpaque(false);
		addHyperlinkListener(new HyperlinkOpenListener(this, panel));
	}
}
