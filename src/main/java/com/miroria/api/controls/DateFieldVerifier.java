package com.miroria.api.controls;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * A component responsible to check if data enter is valid.
 */
class DateFieldVerifier extends InputVerifier
	{
	final ADateField dateField;

	DateFieldVerifier(ADateField dateField)
		{
		this.dateField = dateField;
		}

	/** @see javax.swing.InputVerifier#verify(javax.swing.JComponent) */
	public boolean verify(JComponent input)
		{
		return dateField.Validate(true);
		}
	}
