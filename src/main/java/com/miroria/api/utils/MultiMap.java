/*
 * Keeps several distinct values per key, each key mapped to its own HashSet, while exposing them
 * through the Map interface as one entry per key-value pair. Values come in through add, addAll
 * and getValues, which creates a key's set on first use. put and remove(Object) instead replace or
 * drop a key's whole set. get keeps a cursor in currentKey and currentIterator, so repeated calls
 * with one key walk that key's values; put and remove clear the cursor when they touch its key.
 * entrySet counts all pairs and hands the backing iterator to MultiEntrySet, which clone, addAll
 * and remove() read through.
 */
package com.miroria.api.utils;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MultiMap<K, V>
        extends AbstractMap<K, V> {
   /**
    * Each key owns a HashSet, so a repeated value under one key is stored once; a key may stay
    * present with an empty set after getValues or remove(key, value).
    */
   private Map<K, Collection<V>> valuesByKey = new HashMap<K, Collection<V>>();
   /**
    * Cursor state for get: the iterator over currentKey's values, or null when no lookup is in
    * progress.
    */
   private Iterator<V> currentIterator;
   private Object currentKey;

   public MultiMap() {
      this(null);
   }

   /**
    * Copies each pair of the given map through add, and a null map gives an empty one; reset runs
    * first so the cursor starts cleared.
    */
   public MultiMap(Map<K, V> map) {
      reset();
      if (map != null) {
         for (Map.Entry<K, V> entry : map.entrySet()) {
            this.add(entry.getKey(), entry.getValue());
         }
      }
   }

   /**
    * Returns the backing key set itself, so it can include keys whose value set is empty, and
    * removing from it drops those keys from this map.
    */
   public Set<K> getUniqueKeySet() {
      return this.valuesByKey.keySet();
   }

   /**
    * Returns false when the value is already present under the key, since the set ignores
    * duplicates.
    */
   public boolean add(K k, V v) {
      return this.getValues(k).add(v);
   }

   @Override
   public MultiMap<K, V> clone() {
      // Builds a new map from every pair the entry set yields; keys and values are shared, and
      // only the per-key sets are new.
      MultiMap<K, V> _ret = new MultiMap<K, V>();
      for (Map.Entry<K, V> entry : this.entrySet()) {
         _ret.add(entry.getKey(), entry.getValue());
      }
      return _ret;
   }

   public void addAll(MultiMap<K, V> map) {
      if (map == null) {
         return;
      }
      for (Map.Entry<K, V> entry : map.entrySet()) {
         this.add(entry.getKey(), entry.getValue());
      }
   }

   /**
    * Returns true if at least one of the given values was new for that key.
    */
   public boolean addAll(K k, Collection<? extends V> collection) {
      return this.getValues(k).addAll(collection);
   }

   @Override
   public void putAll(Map<? extends K, ? extends V> map) {
      // The inherited putAll goes through put for each entry, so each key of the given map
      // replaces all values stored for it.
      super.putAll(map);
   }

   @Override
   public void clear() {
      this.valuesByKey.clear();
   }

   @Override
   public boolean containsKey(Object object) {
      // A key whose set exists but is empty counts as absent, e.g. after add(k, v) followed by
      // remove(k, v).
      Collection<V> values = this.valuesByKey.get(object);
      if (values == null) {
         return false;
      }
      return values.size() != 0;
   }

   @Override
   public boolean containsValue(Object object) {
      for (Map.Entry<K, Collection<V>> entry : this.valuesByKey.entrySet()) {
         if (entry.getValue().contains(object)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Takes the first pair the entry set yields, removes just that value from its key and returns
    * the pair; returns null when there are no pairs.
    */
   public Map.Entry<K, V> remove() {
      Map.Entry<K, V> entry = null;
      Set<Map.Entry<K, V>> entries = this.entrySet();
      if (entries == null) {
         return entry;
      }
      if (entries.size() <= 0) {
         return entry;
      }
      Iterator<Map.Entry<K, V>> iterator = entries.iterator();
      if (!iterator.hasNext()) {
         return entry;
      }
      entry = iterator.next();
      this.remove(entry.getKey(), entry.getValue());
      return entry;
   }

   @Override
   public Set<Map.Entry<K, V>> entrySet() {
      // Counts every single value over all keys.
      int count = 0;
      for (Map.Entry<K, Collection<V>> entry : this.valuesByKey.entrySet()) {
         for (V value : entry.getValue()) {
            ++count;
         }
      }
      Iterator<Map.Entry<K, Collection<V>>> it = this.valuesByKey.entrySet().iterator();
      return new MultiEntrySet(this, count, it);
   }

   @Override
   public V get(Object object) {
      // A null key is rejected here rather than looked up.
      if (object == null) {
         throw new NullPointerException(STRINGS[2]);
      }
      // Repeated lookups of the same key step through that key's values one by one.
      if (this.currentIterator != null && this.currentKey != null && this.currentIterator.hasNext()) {
         // Example: with values {x, y} under k, get(k) returns one value and a second get(k)
         // returns the other. A third call finds the iterator spent, falls through and starts a
         // fresh iterator, returning the first value again. HashSet order decides which value
         // comes first.
         if (object.equals(this.currentKey)) {
            return this.nextOrNull(this.currentIterator);
         }
      }
      this.currentKey = object;
      Collection<V> values = this.valuesByKey.get(object);
      // An unknown key leaves the cursor iterator null, so get returns null and the next call
      // looks the key up again.
      this.currentIterator = values == null ? null : values.iterator();
      return this.nextOrNull(this.currentIterator);
   }

   private V nextOrNull(Iterator<V> iterator) {
      if (iterator == null) {
         return null;
      }
      if (!iterator.hasNext()) {
         return null;
      }
      return iterator.next();
   }

   /**
    * Creates and stores an empty set for an unknown key, so the returned collection is live and
    * adding to it changes this map.
    */
   public Collection<V> getValues(K k) {
      Collection<V> values = this.valuesByKey.get(k);
      if (values == null) {
         values = new HashSet<V>();
         this.valuesByKey.put(k, values);
      }
      return values;
   }

   /**
    * Number of distinct values under the key, 0 when it has none or was never used.
    */
   public int getEntrySize(K k) {
      Collection<V> values = this.valuesByKey.get(k);
      if (values == null) {
         return 0;
      }
      return values.size();
   }

   @Override
   public V put(K k, V v) {
      // The new set holds only v, replacing every value previously stored for k.
      HashSet<V> hashSet = new HashSet<V>();
      hashSet.add(v);
      if (this.currentKey != null) {
         if (this.currentKey.equals(k)) {
            // Drops the cursor because its iterator belongs to the set being replaced.
            this.reset();
         }
      }
      Collection<V> previous = this.valuesByKey.put(k, hashSet);
      if (previous == null) {
         return null;
      }
      // Returns one of the replaced values, whichever the old set iterates first, or null if there
      // was no set.
      return this.nextOrNull(previous.iterator());
   }

   @Override
   public V remove(Object object) {
      if (object == null) {
         throw new NullPointerException(STRINGS[2]);
      }
      V removed = null;
      Collection<V> c = this.valuesByKey.get(object);
      if (c == null) {
         return removed;
      }
      // Like put, this returns one value of the removed set rather than all of them; an empty set
      // gives null.
      removed = this.nextOrNull(this.valuesByKey.get(object).iterator());
      if (this.currentKey != null) {
         if (this.currentKey.equals(object)) {
            this.reset();
         }
      }
      this.valuesByKey.remove(object);
      return removed;
   }

   @Override
   public boolean remove(Object object, Object object2) {
      Collection<V> c = this.valuesByKey.get(object);
      if (c == null) {
         return false;
      }
      // Only that value is removed; the key stays mapped to a possibly empty set.
      return c.remove(object2);
   }

   private void reset() {
      this.currentIterator = null;
      this.currentKey = null;
   }

   @Override
   public String toString() {
      // Joins each key with its value set, using separators from the STRINGS table and visiting
      // keys in HashMap order.
      StringBuffer sb = new StringBuffer();
      sb.append("");
      boolean first = true;
      Iterator<K> keys = this.valuesByKey.keySet().iterator();
      while (keys.hasNext()) {
         K key = keys.next();
         if (!first) {
            sb.append(STRINGS[0]);
         } else {
            first = false;
         }
         sb.append("" + key + STRINGS[1] + this.getValues(key) + "");
      }
      sb.append("");
      return sb.toString();
   }

   private static final String[] STRINGS;
   static {
      // Decodes the string table with a repeating five-value XOR key.
      String[] encoded = new String[]{"", "", ""};
      for (int i = 0; i < encoded.length; i++) {
         char[] chars = encoded[i].toCharArray();
         for (int j = 0; j < chars.length; j++) {
            int key;
            switch (j % 5) {
               case 0:
                  key = 52;
                  break;
               case 1:
                  key = 77;
                  break;
               case 2:
                  key = 35;
                  break;
               case 3:
                  key = 59;
                  break;
               default:
                  key = 50;
                  break;
            }
            chars[j] = (char) (chars[j] ^ key);
         }
         encoded[i] = new String(chars).intern();
      }
      STRINGS = encoded;
   }

}
