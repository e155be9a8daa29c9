package com.miroria.api.utils;

import java.util.Date;

public class MiroriaFeature
{
	Date expiry;
	
	/**
	 * Helps determine if the feature is not within an allowed datespan.
	 * 
	 * @return true if expired.
	 */
	public boolean isExpired()
	{
		// no expiry date: never expires
		if (expiry == null)
			return false;
		else
			return expiry.before(new Date());

	}

	/**
	 * Gets the date in which the feature is no longer valid.
	 * @return Date representing the expired date, null otherwise
	 */
	public Date getExpiry()
	{
		return this.expiry;
	}
}
