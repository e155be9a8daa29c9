/*
 * Implements QueryData over an ArrayList that is filled from outside this class. getItem returns
 * null for any index at or past the size, and getItems copies the list into a new array in the
 * same order.
 */
package com.miroria.app.query;

import com.miroria.app.dicomview.QueryData;

import java.util.ArrayList;
import java.util.Iterator;

class QueryDataList implements QueryData {

  ArrayList<Object> items;
  final ImageResultsDialog dialog;

  QueryDataList(ImageResultsDialog imageresultsdialog) {
    dialog = imageresultsdialog;
    items = new ArrayList<Object>();
  }

  public Object getItem(int i) {
    if (i < items.size())
      return items.get(i);
    return null;
  }

  public Object[] getItems() {
    final int finalZero = QueryFrame.flag;
    Object[] objects = new Object[items.size()];
    int nextIndex = 0;
    Iterator iterator = items.iterator();

    while (finalZero != 0 || iterator.hasNext()) {
      objects[nextIndex++] = iterator.next();
      if (finalZero != 0)
        break;
    }
    return objects;
  }

  public int getSize() {
    return items.size();
  }
}
