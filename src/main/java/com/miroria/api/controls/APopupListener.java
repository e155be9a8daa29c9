package com.miroria.api.controls;

/**
 * Implemented by classes interested in knowing when menu items have been selected
 */
public interface APopupListener {
   
    /**
     * Called when an item in the popup menu is selected
     *
     * @param id	   The id of the item, 0 for items that carry no id
     * @param text    The text of the selected item, or the string form of the source for other items
     * @param newItem True if the item is marked as a new item
     */
    public void select(int id, String text, boolean newItem);
}
