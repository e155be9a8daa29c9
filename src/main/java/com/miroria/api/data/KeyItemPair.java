/*
 * Pairs a String key with a DataItem in two public, mutable fields.
 */
package com.miroria.api.data;

class KeyItemPair
{
    public KeyItemPair(String key, DataItem item)
    {
        this.key = key;
        this.item = item;
    }
    
    public String key;
    public DataItem item;
}
