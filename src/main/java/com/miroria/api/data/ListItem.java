package com.miroria.api.data;

/**
 * The <b>ListItem</b> keeps track of an item in a predefined list.
 * A list item can also optionally have an associated value and a child item.
 * 
 * There is also a flag for whether or not the item is the default item.
 */
public class ListItem
{
    /**
     * <b>ListItem</b> constructor.
     * 
     * @param itemId
     * @param dna
     * @param defaultItem
     * @param alertItem
     */
    public ListItem (int itemId, int dna, boolean defaultItem, boolean alertItem)
    {
        this.itemId = itemId;
        this.dna = dna;
        this.defaultItem = defaultItem;
        this.alertItem = alertItem;
    }
    
    /**
     * <b>ListItem</b> constructor
     * @param itemId
     * @param dna
     * @param child
     */
    public ListItem (int itemId, int dna, String child)
    {
        this.itemId = itemId;
        this.dna = dna;
        this.child = child;
    }
    
    /**
     * <b>ListItem</b> constructor
     * @param itemId
     * @param dna
     */
    public ListItem (int itemId, int dna)
    {
        this.itemId = itemId;
        this.dna = dna;
    }
    
    /**
     * @return the itemId
     */
    public int getItemId()
    {
        return itemId;
    }

    /**
     * @return the dna
     */
    public int getDna()
    {
        return dna;
    }

    /**
     * @param dna the dna to set
     */
    public void setDna(int dna)
    {
        this.dna = dna;
    }
    
    /**
     * @return child
     */
    public String getChild()
    {
        return child;
    }

    /**
     * @param child the child to set
     */
    public void setChild(String child)
    {
        this.child = child;
    }

    /**
     * @return the associatedValue
     */
    public String getAssociatedValue()
    {
        return associatedValue;
    }

    /**
     * @param associatedValue the associatedValue to set
     */
    public void setAssociatedValue(String associatedValue)
    {
        this.associatedValue = associatedValue;
    }

    /**
     * @return the defaultItem
     */
    public boolean getDefaultItem()
    {
        return defaultItem;
    }
    
    public boolean getAlertItem()
    {
    	return alertItem;
    }

    public boolean getIncludeParentText()
    {
    	return includeParentText;
    }

    
    /**
     * @param defaultItem the defaultItem to set
     */
    public void setDefaultItem(boolean defaultItem)
    {
        this.defaultItem = defaultItem;
    }
    
    public void setAlertItem(boolean alertItem)
    {
    	this.alertItem = alertItem;
    }

    public void setIncludeParentText(boolean includeParentText)
    {
    	this.includeParentText = includeParentText;
    }
    
    public boolean getDeleted()
    {
        return (deleted);
    }

    public void setDeleted (boolean deleted)
    {
        this.deleted = deleted;
    }
    
    /**
     * @return the departmentId
     */
    public String getDepartmentId()
    {
        return departmentId;
    }

    /**
     * @param departmentId the departmentId to set
     */
    public void setDepartmentId(String departmentId)
    {
        this.departmentId = departmentId;
    }

    /**
     * @return the list
     */
    public String getList()
    {
        return list;
    }

    /**
     * @param list the list to set
     */
    public void setList(String list)
    {
        this.list = list;
    }
    
    @Override
    public String toString()
    {
	return (Text.get (dna));
    }

    int				itemId;
    int				dna;
    String			child;
    String			associatedValue;
    private String		departmentId;
    boolean			defaultItem;
    boolean			alertItem;
    boolean			includeParentText;
    boolean			deleted;
    String			list;
}
