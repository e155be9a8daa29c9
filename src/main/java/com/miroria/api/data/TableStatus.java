/*
 * Holds a record id with modified and deleted flags, set in the constructor and read through
 * getters.
 */
package com.miroria.api.data;

public class TableStatus
{
    boolean modified, deleted;
    int id;

    public TableStatus(int id, boolean modified, boolean deleted)
    {
        this.id = id;
        this.modified = modified;
        this.deleted = deleted;
    }

    public int getId()
    {
        return id;
    }

    public boolean isModified()
    {
        return modified;
    }

    public boolean isDeleted()
    {
        return deleted;
    }
}
