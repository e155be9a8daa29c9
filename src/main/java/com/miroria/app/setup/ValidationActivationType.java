package com.miroria.app.setup;

/**
 * How the validation of a record depends on its date when the validation
 * policy leaves it to the date (VALIDATE_ENABLED_DEPENDS): by the date of
 * the examination, from the activation date on. Stored by its id string.
 */
public enum ValidationActivationType
{
	VALIDATION_BY_EXAM_DATE;

	public String getIdString()
	{
		return name();
	}
}
