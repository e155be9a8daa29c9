package com.miroria.api.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Goes through the key-value pairs of a multi-map's entry set, one pair for each value of each key.
 * The position is kept in the set.
 */
class MultiEntryIterator implements Iterator {

	private final MultiEntrySet set;

	MultiEntryIterator(MultiEntrySet set) {
		this.set = set;
	}

	public boolean hasNext() {
		return set.count < set.finalSize;
	}

	public Object next() {
		if (!hasNext()) throw new NoSuchElementException();
		while (set.entryIterator == null || !set.entryIterator.hasNext()) {
			set.currentEntry = (Map.Entry) set.entries.next();
			set.entryIterator = ((Collection) set.currentEntry.getValue()).iterator();
		}
		set.count++;
		return new KeyValueEntry(set.currentEntry.getKey(), set.entryIterator.next());
	}
}
