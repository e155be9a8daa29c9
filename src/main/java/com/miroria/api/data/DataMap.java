/*
 * Wraps another map with String keys and lower-cases each key with the English locale on put, get,
 * containsKey and remove, so "Rate", "RATE" and "rate" all reach one entry. The remaining methods
 * pass straight through to the wrapped map, so keySet and entrySet show the stored lower-case
 * keys.
 */
package com.miroria.api.data;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * {@link DataMap} is a map whose keys are looked up by their lower-case string form.
 *
 * @param <V> the value type
 */
@SuppressWarnings({ "DynamicRegexReplaceableByCompiledPattern", "ReturnOfNull" })
public class DataMap<V> implements Map<String, V> {

    private Map<String, V> map;

    public DataMap() {
        map = new HashMap<String, V>();
    }

    /**
     * @param map The map to use as a {@link DataMap}
     */
    public DataMap(Map<String, V> map) {
        // The given map is used directly, not copied; keys it already holds are not lower-cased,
        // so lookups find only those already stored in lower case.
        this.map = map;
    }

    /** {@inheritDoc} */
    @SuppressWarnings("SuspiciousMethodCalls")
    public V get(Object key) {
        // Any key object is converted with toString first, so a non-String key matches by its
        // text.
        if (key == null) return null;
        String name = key.toString();
        return map.get(name.toLowerCase(Locale.ENGLISH));
    }

    /** {@inheritDoc} */
    @SuppressWarnings("SuspiciousMethodCalls")
    public boolean containsKey(Object key) {
        if (key == null) return false;
        String name = key.toString();
        return map.containsKey(name.toLowerCase(Locale.ENGLISH));
    }

    /** {@inheritDoc} */
    public V put(String key, V value) {
        // A null key stores nothing and returns null, the same result as replacing an absent key.
        if (key == null) return null;
        return map.put(key.toLowerCase(Locale.ENGLISH), value);
    }

    /** {@inheritDoc} */
    @SuppressWarnings({ "SuspiciousMethodCalls" })
    public V remove(Object key) {
        if (key == null) return null;
        String name = key.toString();
        return map.remove(name.toLowerCase(Locale.ENGLISH));
    }

    /** {@inheritDoc} */
    @SuppressWarnings({ "CallToSuspiciousStringMethod" })
    public void clear() {
        map.clear();
    }

    /** {@inheritDoc} */
    @SuppressWarnings({ "CallToSuspiciousStringMethod" })
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    /** {@inheritDoc} */
    public boolean isEmpty() {
        return map.isEmpty();
    }

    /** {@inheritDoc} */
    public int size() {
        return map.size();
    }

    /** {@inheritDoc} */
    public Collection<V> values() {
        return map.values();
    }


    /** {@inheritDoc} */
    public Set<Entry<String, V>> entrySet() {
        return map.entrySet();
    }

    /** {@inheritDoc} */
    public Set<String> keySet() {
        return map.keySet();
    }

    /** {@inheritDoc} */
    public void putAll(Map<? extends String, ? extends V> map) {
        // Each entry goes through put, so keys are lower-cased; when two source keys differ only
        // by case, whichever the source yields last wins.
        for (Entry<? extends String, ? extends V> entry : map.entrySet())
            put(entry.getKey(), entry.getValue());
    }
}
