/*
 * Copies a list item's id and its translated text when the object is built, so later reads need
 * not go back to the list or to the text store. The item is either passed in directly or looked up
 * by item id within a list id.
 */
package com.miroria.api.data;

import com.miroria.api.utils.MiroriaLogger;

import java.util.logging.Level;

public class ListItemInfo
{
    public ListItemInfo (ListItem item)
    {
        set (item);
    }
    
    public ListItemInfo (int itemId, String listId)
    {
        ListItem            item = Lists.getItem (listId, itemId);
        // If the list has no such item, a severe message is logged and the fields keep their
        // defaults, id 0 and null text, so toString then returns null.
        if (item == null)
        {
            MiroriaLogger.log (Level.SEVERE, errorMessage);
            return;
        }
        
        set (item);
    }
    
    public void set (ListItem item)
    {
        this.id = item.getItemId();
        // The text is read only once, here, so a later change to the item's dna is not seen.
        this.translatedStringValue = Text.get (item.getDna());
    }
    
    public int getId()
    {
        return (id);
    }
    
    public String getTranslatedStringValue()
    {
        return (translatedStringValue);
    }
    
    @Override
    public String toString()
    {
        return (getTranslatedStringValue());
    }
    
    /**
     * Restores a string stored XOR-encoded with a five-character key.
     */
    private static String decode (String encoded)
    {
        char[]          chars = encoded.toCharArray();
        
        for (int pos = 0; pos < chars.length; pos++)
        {
            int         key;
            
            // The key repeats every five characters, so position 7 uses the case 2 value (7 % 5 =
            // 2), and XOR with the same key again gives back the input.
            switch (pos % 5)
            {
                case 0: key = 82; break;
                case 1: key = 122; break;
                case 2: key = 25; break;
                case 3: key = 84; break;
                default: key = 67; break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        
        return (new String (chars).intern());
    }
    
    int                 id;
    String              translatedStringValue;
    private static final String             errorMessage = decode ("");
}
