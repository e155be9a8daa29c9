/*
 * Holds one table column's width limits and alignment; a non-negative width becomes the minimum
 * width, raised to at least 10.
 */
package com.miroria.api.print.framework;

class TableColumn
{
  double fixedWidth;
  double minWidth;
  PFAlignment alignment;
  final PFTable table;
  
  TableColumn(PFTable aTable, double width, PFAlignment align)
  {
    table = aTable;
    alignment = PFAlignment.LEFT_JUSTIFIED;
    if (width >= 0.0D) {
      minWidth = Math.max(width, 10.0D);
    } else {
      width = -1.0D;
    }
    alignment = align;
  }
}
