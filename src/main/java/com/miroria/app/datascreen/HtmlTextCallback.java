package com.miroria.app.datascreen;

import javax.swing.text.html.HTMLEditorKit;

/** Notes whether an HTML text holds any visible text. */
class HtmlTextCallback extends HTMLEditorKit.ParserCallback {

	final ScreenTextPane pane;

	HtmlTextCallback(ScreenTextPane pane) {
		this.pane = pane;
	}

	@Override
	public void handleText(char[] data, int pos) {
		if (new String(data).trim().length() > 0)
			pane.filled = true;
	}
}
