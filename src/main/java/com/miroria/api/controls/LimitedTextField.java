/*
 * Text field with a text cursor whose document is a LimitedTextFieldDocument bound to this field,
 * while maxChars holds the field's limit.
 */
package com.miroria.api.controls;

import java.awt.Cursor;

import javax.swing.text.Document;

public class LimitedTextField extends OverwritableTextField {

	/**
	 * Stays 0 unless the three-argument constructor sets it.
	 */
	protected int maxChars = 0;
	
	public LimitedTextField() {
		super();
		// The no-argument form uses 40 columns.
		setColumns(40);
		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		setSize(0,0);
	}

	public LimitedTextField(int columns) {
		super();
		setColumns(columns);
		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		setSize(0,0);
	}

	public LimitedTextField(int columns, int maxChars) {
		super();
		setColumns(columns);
		this.maxChars = maxChars;
		setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
		setSize(0,0);
	}

	@Override
	protected Document createDefaultModel() {
		return new LimitedTextFieldDocument(this);
	}

}
