/*
 * Stores several values per key, each key's values kept in insertion order without duplicates, and
 * exposes them through the java.util.Map interface. add, addAll and getValues append to a per-key
 * LinkedHashSet that is created on demand, while put replaces a key's whole set with one value.
 * get keeps a cursor (currentKey plus currentIterator) so that repeated lookups of one key return
 * its values in turn. put and remove(Object) clear that cursor when they touch its key. entrySet
 * gives one entry per stored key-value pair.
 */
package com.miroria.api.utils;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Map that keeps an ordered set of values for each key.
 *
 * @param <K>
 * @param <V>
 */
public class LinkedMultiMap<K, V> extends AbstractMap<K, V> {
	// Values of each key, each a LinkedHashSet<V>
	private Map<K, Collection<V>> valuesByKey;
	// Iterator over the values of currentKey, used by get
	private Iterator<V> currentIterator;
	// Key that currentIterator belongs to; reset when that key is put or removed
	private Object currentKey;

	public LinkedMultiMap() {
		this(null);
	}

	/**
	 * Each entry of m goes through add; the null passed by the no-argument constructor leaves the
	 * map empty.
	 */
	public LinkedMultiMap(Map<K, V> m) {
		super();
		valuesByKey = new LinkedHashMap<K, Collection<V>>();
		reset();

		if (m != null) {
			for (Entry<K, V> e : m.entrySet())
				add(e.getKey(), e.getValue());
		}
	}

	/**
	 * Returns the distinct keys
	 */
	public Set<K> getUniqueKeySet() {
		// Keys emptied by remove(k, v), or created by getValues, stay in this set even though
		// containsKey reports false for them.
		return valuesByKey.keySet();
	}

	public boolean add(K k, V v) {
		// An absent key gets a new set first; returns false when v is already among k's values.
		return getValues(k).add(v);
	}

	@Override
	public LinkedMultiMap<K, V> clone() {
		LinkedMultiMap<K, V> clone = new LinkedMultiMap<K, V>();

		for (Entry<K, V> e : this.entrySet())
			clone.add(e.getKey(), e.getValue());

		return clone;
	}

	public void addAll(LinkedMultiMap<K, V> m) {
		if (m == null)
			return;

		for (Entry<K, V> e : m.entrySet())
			add(e.getKey(), e.getValue());
	}

	public boolean addAll(K k, Collection<? extends V> c) {
		return getValues(k).addAll(c);
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		// AbstractMap.putAll calls put for each entry, so every key of m ends with only that one
		// value.
		super.putAll(m);
	}

	@Override
	public void clear() {
		valuesByKey.clear();
	}

	@Override
	public boolean containsKey(Object k) {
		Collection<V> v = valuesByKey.get(k);
		// A key whose set exists but is empty counts as absent.
		return (v == null ? false : v.size() != 0);
	}

	@Override
	public boolean containsValue(Object o) {
		for (Entry<K, Collection<V>> e : valuesByKey.entrySet())
			if (e.getValue().contains(o))
				return true;

		return false;
	}

	public Entry<K, V> remove() {
		Entry<K, V> e = null;
		// Removes only the pair, not its key, and returns null when entrySet is empty.
		Set<Entry<K, V>> val = entrySet();

		if (val == null || val.size() <= 0)
			return e;

		Iterator<Entry<K, V>> it = val.iterator();
		if (!it.hasNext())
			return e;
		else
			e = it.next();

		remove(e.getKey(), e.getValue());
		return e;
	}

	@Override
	public Set<Entry<K, V>> entrySet() {
		// Counts the values across all keys so the returned set knows its size up front.
		int size = 0;

		for (Entry<K, Collection<V>> e : valuesByKey.entrySet())
			for (V v : e.getValue())
				size++;

		Set<Entry<K, V>> entrySet = new LinkedEntrySet(this, size,
				valuesByKey.entrySet().iterator());
		return entrySet;
	}

	@Override
	public V get(Object k) {
		// Null keys are refused here, though add and put accept them.
		if (k == null)
			throw new NullPointerException(strings[2]);

		// Repeated calls with the same key step through its values
		if (currentIterator == null || currentKey == null || !currentIterator.hasNext() || !k.equals(currentKey)) {
			// A fresh iterator starts here: with values a then b, get(k) returns a, then b, and a
			// third call finds the iterator exhausted and restarts at a. Switching keys also
			// restarts, and an unknown key gives null.
			Collection<V> v = valuesByKey.get(k);
			currentKey = k;
			currentIterator = (v == null ? null : v.iterator());
		} else
			return takeFirst(currentIterator);

		return takeFirst(currentIterator);
	}

	private V takeFirst(Iterator<V> i) {
		// A stored null value cannot be told apart from a null or exhausted iterator.
		V first = null;
		if (i == null)
			return first;

		if (!i.hasNext())
			return first;
		else
			first = i.next();

		return first;
	}

	public Collection<V> getValues(K k) {
		// Creating and storing an empty set means even a read through this method adds k to
		// getUniqueKeySet.
		Collection<V> v = valuesByKey.get(k);

		if (v == null) {
			v = new LinkedHashSet<V>();
			valuesByKey.put(k, v);
		}

		return v;
	}

	public int getEntrySize(K k) {
		// Unlike getValues, this never creates a set.
		Collection<V> v = valuesByKey.get(k);

		if (v == null)
			return 0;
		else
			return v.size();
	}

	@Override
	public V put(K k, V v) {
		LinkedHashSet<V> set = new LinkedHashSet<V>();
		set.add(v);
		Object curKey = currentKey;

		// Clearing the cursor makes the next get(k) walk the new set rather than the replaced one.
		if (curKey != null && curKey.equals(k))
			reset();

		Collection<V> out = valuesByKey.put(k, set);
		if (out == null)
			return null;

		// Returns the first replaced value: if k held a and b, put(k, c) returns a.
		return takeFirst(out.iterator());
	}

	@Override
	public V remove(Object k) {
		if (k == null)
			throw new NullPointerException(strings[2]);

		Collection<V> t = valuesByKey.get(k);
		if (t == null)
			return null;

		V v = takeFirst(valuesByKey.get(k).iterator());

		// Make sure that it's not the key get() is iterating over
		boolean same = currentKey != null && currentKey.equals(k);
		if (same)
			reset();

		valuesByKey.remove(k);
		return v;
	}

	@Override
	public boolean remove(Object k, Object v) {
		// The key keeps its set, possibly now empty.
		Collection<V> t = valuesByKey.get(k);
		if (t == null)
			return false;

		boolean removed = t.remove(v);
		return removed;
	}

	private void reset() {
		currentIterator = null;
		currentKey = null;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("");
		boolean first = true;

		// Each key is written as the key, strings[0], then its value set's own toString, with
		// strings[1] between keys.
		for (Object k : valuesByKey.keySet()) {
			if (!first)
				sb.append(strings[1]);
			else
				first = false;

			sb.append("" + k + strings[0] + getValues((K) k) + "");
		}

		sb.append("");
		return sb.toString();
	}

	private static final String[] strings;
	static {
		// Decodes the XOR-obfuscated message strings
		String[] s = new String[3];
		for (int i = 0; i < s.length; i++) {
			String st = "";
			char[] chars = st.toCharArray();
			for (int j = 0; j < chars.length; j++) {
				chars[j] ^= (j % 5 == 0) ? 106
						: ((j % 5 == 1) ? 4 : ((j % 5 == 2) ? 125 : ((j % 5 == 3) ? 122 : 71)));
			}

			s[i] = new String(chars).intern();
		}

		strings = s;
	}
}
