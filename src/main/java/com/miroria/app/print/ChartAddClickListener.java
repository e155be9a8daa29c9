package com.miroria.app.print;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Handles a click on the available chart list, adding the selected chart to the
 * selected charts of the {@link ChartSelector} if it is not already there.
 */
class ChartAddClickListener extends MouseAdapter
{
  final ChartSelector selector;

  ChartAddClickListener( ChartSelector selector )
  {
    this.selector = selector;
  }

  @Override
  public void mouseClicked( MouseEvent event )
  {
    ChartEntry selected = ( ChartEntry )this.selector.columnList.getSelectedValue();
    if( selected != null )
    {
      boolean contains = this.selector.selectedItems.contains( selected );
      if( !Printer.skipChecks )
      {
        if( contains )
        {
          return;
        }

        this.selector.selectedItems.add(selected);
      }

      this.selector.selectedCharts.setListData( this.selector.selectedItems );
    }

  }
}
