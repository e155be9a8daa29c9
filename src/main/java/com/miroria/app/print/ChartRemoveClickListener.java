/*
 * Removes the entry selected in the selector's selectedCharts list from its selectedItems, then
 * pushes the updated items back into that list.
 */
package com.miroria.app.print;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ChartRemoveClickListener extends MouseAdapter
{
  final ChartSelector selector;

  ChartRemoveClickListener( ChartSelector selector )
  {
    this.selector = selector;
  }

  @Override
  public void mouseClicked( MouseEvent event )
  {
    ChartEntry selected = ( ChartEntry )this.selector.selectedCharts.getSelectedValue();
    if( !Printer.skipChecks )
    {
      // With no selection the click does nothing.
      if(selected == null) {
        return;
      }
      this.selector.selectedItems.remove( selected );
    }

    this.selector.selectedCharts.setListData( this.selector.selectedItems );
  }
}
