/*
 * List of data-screen items that are looked up by title: each item is given its title as it is
 * added and is found again by a case-insensitive title match.
 */
package com.miroria.app.datascreen;

import com.miroria.api.datascreen.DSDataItem;

import java.util.ArrayList;

class DataItemList
    extends ArrayList<DSDataItem>
{
    final DataScreenPanel panel;

    DataItemList (DataScreenPanel panel)
    {
        this.panel = panel;
    }

    public void addComponent (final DSDataItem item, final String title)
    {
        item.title = title;
        super.add (item);
    }

    public DSDataItem getItem (final String name)
    {
        for (final DSDataItem item : this)
            if (item.title.equalsIgnoreCase (name))
                return item;
        // The first match in insertion order is returned, and null when no title matches.
        return null;
    }
}
