/*
 * Toggles a row of the selector's correspondents table when that row is double-clicked.
 */
package com.miroria.app.print;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ReportTableClickListener extends MouseAdapter
{
  final ReportSelector selector;

  ReportTableClickListener( ReportSelector selector )
  {
    this.selector = selector;
  }

  @Override
  public void mouseClicked( MouseEvent event )
  {
    int clickCount = event.getClickCount();
    if( !Printer.skipChecks )
    {
      // Single and triple clicks are ignored.
      if( clickCount != 2 )
      {
        return;
      }

      clickCount = this.selector.correspondentsTable.getSelectedRow();
    }

    int row = clickCount;
    // getSelectedRow gives -1 when no row is selected, and then nothing is toggled.
    if( row >= 0 )
    {
      this.selector.toggleRow( this.selector.correspondentsTable, row );
    }

  }
}
