package com.miroria.api.controls;

import java.util.Comparator;

/**
 * The {@link Comparator} to sort {@link Comparable}s by their natural order
 */
final class NaturalOrderComparator implements Comparator<Object>
	{
	/** @see java.util.Comparator#compare(java.lang.Object, java.lang.Object) */
	@SuppressWarnings("unchecked")
	public int compare(Object o1, Object o2)
		{
		return ((Comparable<Object>)o1).compareTo(o2);
		}
	}
