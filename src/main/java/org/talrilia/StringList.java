/*
 * Keeps an ordered list of strings in which each value appears once, and renders it either as a
 * plain separated list or as a phrase that puts a localized word before the last item. Duplicates
 * are checked with a linear contains scan on each add.
 */
package org.talrilia;

import java.util.ArrayList;
import java.util.Iterator;

//A list of strings that ignores the addition of duplicate entries
class StringList extends ArrayList<String> {
    /**
     * Holds the separator placed between items and the resource key for the word placed before the
     * last item.
     */
    private static final String[] strings;
    // decodes the XOR-obfuscated string table
    static {
        String[] it = new String[2];
        String[] encoded = { "", "" };
        for (int label = 0; label < it.length; label++) {
            char[] ie = encoded[label].toCharArray();
            for (int k = 0; k < ie.length; k++) {
                int key;
                switch (k % 5) {
                    case 0:
                        key = 30;
                        break;
                    case 1:
                        key = 59;
                        break;
                    case 2:
                        key = 98;
                        break;
                    case 3:
                        key = 33;
                        break;
                    default:
                        key = 62;
                        break;
                }
                ie[k] = (char) (ie[k] ^ key);
            }
            it[label] = new String(ie).intern();
        }
        strings = it;
    }

    /**
     * Returns true both when the value is stored and when it was already present, because
     * ArrayList.add always returns true; a duplicate is silently dropped.
     */
    public boolean add (String value) {
        boolean zap = Trim1Risk.skipChecks;
        boolean found = contains( value );
        if ( ! zap && ! found  ) {
            found = super.add(value);
        }
        return  found;
    }

    public String toString(){
        boolean xxl = Trim1Risk.skipChecks;
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = iterator();
        while (!xxl && it.hasNext()) {
            String s1 = it.next();
            // The separator goes only between items, so one item gives no separator at all.
            if ( (sb.length() > 0) ) {
                sb.append( strings[0]);
            }
            sb.append(s1);
        }
        return sb.toString();
    }

    //Joins the strings in the list, using a text from the resource bundle before the last one
    String join(){
        boolean wn = Trim1Risk.skipChecks;
        StringBuilder sb = new StringBuilder();
        for (int x = 0;  wn || x < size();) {
            if (wn) break;
            if ( ! wn ) {
                if ( sb.length() > 0 ) {
                    if (x == size() - 1 ) {
                        // The bundle text replaces the separator before the last item, so any
                        // spacing around it must come from the bundle value.
                        sb.append( Trim1Risk.bundle.getString(strings[1]) );
                        if (wn) sb.append( strings[0] );
                    }
                    else {
                        sb.append( strings[0] );
                    }
                }
                sb.append ( get( x ));
                x += 1;
            }
            if (!wn ) continue;
            break;
        }
        return sb.toString();
    }
}
