package com.miroria.app.print;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Handles a double click on the file table of the {@link ReportSelector}, passing the
 * selected row to the selector.
 */
class ReportListClickListener extends MouseAdapter
{
  final ReportSelector selector;

  ReportListClickListener( ReportSelector selector )
  {
    this.selector = selector;
  }

  @Override
  public void mouseClicked( MouseEvent event )
  {
    int clickCount = event.getClickCount();
    if( !Printer.skipChecks )
    {
      if( clickCount != 2 )
      {
        return;
      }

      clickCount = this.selector.fileTable.getSelectedRow();
    }

    int row = clickCount;
    if( row >= 0 )
    {
      this.selector.toggleRow( this.selector.fileTable, row );
    }

  }
}
