package com.miroria.app.dicomview;

/**
 * Patient data bundling classes
 */
public interface QueryData
{
  public Object getItem(int p);

  public Object[] getItems();

  public int getSize();
}
