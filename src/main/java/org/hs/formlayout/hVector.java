/*
 * A Vector whose add and remove methods delegate to the older element methods, keeping Vector's
 * return values.
 */
package org.hs.formlayout;

import java.util.Vector;

public class hVector<E> extends Vector<E> {

	@Override
	public boolean add(E o) {
		super.addElement(o);
		return true;
	}

	@Override
	public boolean remove(Object o) {
		int i = super.indexOf(o);
		boolean c;

		// Only the first equal element goes; c reports whether one existed.
		if (c = i != -1) {
			super.removeElement(o);
		}

		return c;
	}

	@Override
	public E remove(int index) {
		E o = super.elementAt(index);
		super.removeElementAt(index);
		return o;
	}
}
