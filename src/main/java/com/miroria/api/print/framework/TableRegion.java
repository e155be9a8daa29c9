/*
 * Records a block of a PFTable: its starting row and column and how many rows and columns it
 * spans.
 */
package com.miroria.api.print.framework;

class TableRegion
{
  final PFTable table;
  int row;
  int column;
  int rowSpan;
  int colSpan;
  
  public TableRegion(PFTable aTable, int aRow, int aCol, int aRowSpan, int aColSpan)
  {
    table = aTable;
    row = aRow;
    column = aCol;
    rowSpan = aRowSpan;
    colSpan = aColSpan;
  }
}
