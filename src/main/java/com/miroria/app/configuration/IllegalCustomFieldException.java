/*
 * A checked exception whose toString returns only the localized message, without the class name
 * that Throwable.toString would add.
 */
package com.miroria.app.configuration;

public class IllegalCustomFieldException extends Exception
{
	public IllegalCustomFieldException()
	{
	}

	public IllegalCustomFieldException(String mess)
	{
		super(mess);
	}

	public IllegalCustomFieldException(String mess, Throwable cause)
	{
		super(mess, cause);
	}

	@Override
	public String toString()
	{
		return getLocalizedMessage();
	}

}
