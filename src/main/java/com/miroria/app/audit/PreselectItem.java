package com.miroria.app.audit;

import com.miroria.api.data.ListItem;

/** Entry of the audit's preselection list: the list item and the number it stands for (0 for the whole data). */
class PreselectItem
{
    final AuditFrame frame;
    final ListItem item;
    final int value;

    PreselectItem(AuditFrame frame)
    {
        this.frame = frame;
        this.item = null;
        this.value = 0;
    }

    PreselectItem(AuditFrame frame, ListItem item)
    {
        this.frame = frame;
        this.item = item;
        int number;
        try
        {
            number = Integer.parseInt(item.getAssociatedValue().trim());
        } catch (NumberFormatException ex)
        {
            number = 0;
        }
        this.value = number;
    }

    @Override
    public String toString()
    {
        return item == null ? AuditFrame.caption : item.toString();
    }
}
