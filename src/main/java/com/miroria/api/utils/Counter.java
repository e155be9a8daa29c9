/*
 * Counts how many times each non-blank string is added, keeping one Tally per distinct string, and
 * reports a string's count and the most frequent string.
 */
package com.miroria.api.utils;

import java.util.HashMap;

public class Counter {
    
    HashMap<String, Tally> counts = new HashMap<>();
    public void add(String value) {
        if (value == null) return;
        // Null and whitespace-only strings are ignored. Other strings are keyed exactly as given,
        // so "a" and " a" are counted separately.
        if (value.trim().length() == 0) return;
        
        Tally tally = counts.get(value);
        if (tally == null) {
            tally = new Tally(this);
            counts.put(value, tally);
        }
        tally.increment();
    }
    
    public int getCount(String value) {
        Tally tally = counts.get(value);
        if (tally == null) return 0;
        return tally.count;
    }

    
    /**
     * Returns null when nothing has been added. On a tie the key met first in HashMap iteration
     * wins, and that order is unspecified.
     */
    public String getMax() {
        String max = null; int maxCount = 0;
        for (String key : counts.keySet()) {
            Tally tally = counts.get(key);
            if (tally.count > maxCount) {
                max = key;
                maxCount = tally.count;
            }
        }
        return max;
    }
}
