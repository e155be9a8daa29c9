package com.miroria.api.controls;

import javax.swing.text.Document;

/**
 * A text field that writes the first letter of its text in upper case and keeps at most
 * maxChars characters (its columns when maxChars is 0).
 */
public class ProperCaseField extends OverwritableTextField
{
	public int maxChars = 0;

	public ProperCaseField()
	{
		super();
	}

	public ProperCaseField(int columns)
	{
		super(columns);
	}

	public ProperCaseField(int columns, int maxChars)
	{
		super(columns);
		this.maxChars = maxChars;
	}

	@Override
	protected Document createDefaultModel()
	{
		return new ProperCaseFieldDocument(this);
	}
}
