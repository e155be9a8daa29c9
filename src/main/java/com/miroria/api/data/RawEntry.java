/*
 * Holds a name and a byte array, both left null by the constructors; the Marker argument is
 * unused.
 */
package com.miroria.api.data;

/**<p>Title: RawEntry</p>
 */
class RawEntry
{
    byte[] bytes;
    String name;
    
    private RawEntry()
    {
        super();
    }

    RawEntry(Marker marker)
    {
        this();
    }
}
