/*
 * Declares a string-keyed lookup returning strings, plus a two-string setter.
 */
package com.miroria.api.controls;

import java.util.Collection;

public interface DataSource
{

    public abstract Collection<String> getMemoryListEntries(String s);

    public abstract void setMemoryListEntry(String s, String s1);
}
