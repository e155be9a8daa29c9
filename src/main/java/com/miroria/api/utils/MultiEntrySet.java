package com.miroria.api.utils;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

class MultiEntrySet extends AbstractSet {
	// The total number of elements in the multi-map set
	final int finalSize;
	// The iterator of key-values pairs
	final Iterator entries;
	final MultiMap outer;

	MultiEntrySet(MultiMap multiMap, int size, Iterator iterator) {
		outer = multiMap;
		this.finalSize = size;
		this.entries = iterator;
	}

	@Override
	public Iterator iterator() {
		return new MultiEntryIterator(this);
	}

	@Override
	public int size() {
		return finalSize;
	}

	int count = 0;

	// The iterator over key-values
	Iterator entryIterator;
	// The current entry from the iterator above
	Map.Entry currentEntry;
}
