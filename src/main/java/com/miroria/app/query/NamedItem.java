package com.miroria.app.query;

/**
 * Lightweight holder containing only a name, exposed through
 * {@link #getName()}.
 */
class NamedItem
{
    protected String name;

    /**
     * Returns the name of this entry.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }
}
