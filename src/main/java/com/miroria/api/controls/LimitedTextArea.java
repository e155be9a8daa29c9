/*
 * Text area whose document from createDefaultModel is a LimitedTextAreaDocument bound to this
 * area, with maxChars defaulting to 1000.
 */
package com.miroria.api.controls;

import javax.swing.text.Document;

public class LimitedTextArea extends OverwritableTextArea {

	protected int maxChars = 0;

	public LimitedTextArea(int rows, int columns) {
		super(rows, columns);
		maxChars = 1000;
	}

	public LimitedTextArea(int rows, int columns, int maxChars) {
		super(rows, columns);
		this.maxChars = maxChars;
	}

	protected Document createDefaultModel() {
		return new LimitedTextAreaDocument(this);
	}

}
