package com.miroria.api.controls;

import java.util.Comparator;

/**
 * Auxiliary comparator class that orders objects by the results
 * of their {@link Object#toString()} methods.
 */
final class ToStringComparator implements Comparator<Object>
	{
	/** @see java.util.Comparator#compare(java.lang.Object, java.lang.Object) */
	public int compare(Object o1, Object o2)
		{
		String s1 = o1.toString();
		String s2 = o2.toString();
		return s1.compareTo(s2);
		}
	}
