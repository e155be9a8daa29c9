/*
 * Holds the settings for one column of a PFLargeTable: its label, numeric type, type name, maximum
 * width and alignment. A new column starts with a 0 cm maximum width and left-justified alignment.
 * Each setting stays as it is until its setter is called.
 */
package com.miroria.api.print.framework;

class LargeTableColumn
{
  /**
   * The table this column belongs to, fixed at construction.
   */
  final PFLargeTable largeTable;
  private String label;
  private int type;
  private String typeName;
  private PFUnit maxWidth;
  private PFAlignment alignment;
  
  public LargeTableColumn(PFLargeTable aLargeTable)
  {
    largeTable = aLargeTable;
    maxWidth = new PFCmUnit(0.0D);
    alignment = PFAlignment.LEFT_JUSTIFIED;
  }
  
  public void setMaxWidth(PFUnit width)
  {
    maxWidth = width;
  }
  
  public PFUnit getMaxWidth()
  {
    return maxWidth;
  }
  
  public void setLabel(String aLabel)
  {
    label = aLabel;
  }
  
  public void setType(int aType)
  {
    type = aType;
  }
  
  public int getType()
  {
    return type;
  }
  
  public void setTypeName(String name)
  {
    typeName = name;
  }
  
  public void setAlignment(PFAlignment aA)
  {
    alignment = aA;
  }
  
  public PFAlignment getAlignment()
  {
    return alignment;
  }
}
