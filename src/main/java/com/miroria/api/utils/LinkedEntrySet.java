package com.miroria.api.utils;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

class LinkedEntrySet extends AbstractSet {
	// The total number of elements in the multi-map set
	final int finalSize;
	// The iterator of key-values pairs
	final Iterator entries;
	final LinkedMultiMap outer;

	LinkedEntrySet(LinkedMultiMap linkedMultiMap, int size, Iterator iterator) {
		this.outer = linkedMultiMap;
		finalSize = size;
		entries = iterator;
	}

	@Override
	public Iterator iterator() {
		return new LinkedEntryIterator(this);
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
