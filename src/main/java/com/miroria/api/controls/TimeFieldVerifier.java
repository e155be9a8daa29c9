/*
 * Accepts the trimmed text when it is empty, a lone colon, or anything ATime.valueOf parses. Only
 * an IllegalArgumentException from the parser causes a rejection.
 */
package com.miroria.api.controls;

import com.miroria.api.utils.ATime;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * This component represents an input verifier for {@link TimeField}.
 */
class TimeFieldVerifier extends InputVerifier
	{
	final TimeField timeField;

	TimeFieldVerifier(TimeField timeField)
		{
		this.timeField = timeField;
		}

	/** @see javax.swing.InputVerifier#verify(javax.swing.JComponent) */
	public boolean verify(JComponent input)
		{
		String text = timeField.getText().trim();
		if (text.length() == 0)
			{
			return true;
			}
		if (text.equals(":"))
			{
			return true;
			}
		// The parse is done only as a test, and its result is discarded.
		try
			{
			ATime.valueOf(text);
			return true;
			}
		catch (IllegalArgumentException e)
			{
			return false;
			}
		}
	}
