/*
 * Turns a double click on a chart set into selected chart entries. The set's chartSpec is split
 * into names, and each name is resolved to a Chart through the selector's record calculator. The
 * resulting entries are appended to the selector's selectedItems, then the selectedCharts list is
 * refreshed.
 */
package com.miroria.app.print;

import com.miroria.api.chart.Chart;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

/**
 * Handles a double click on a chart set in the {@link ChartSelector}, adding the
 * set's charts to the selected charts.
 */
class ChartListClickListener extends MouseAdapter
{
  final ChartSelector selector;

  ChartListClickListener( ChartSelector selector )
  {
    this.selector = selector;
  }

  @Override
  public void mouseClicked( MouseEvent event )
  {
    boolean skip = Printer.skipChecks;
    Object selected = event;
    if( !skip )
    {
      // Single clicks are ignored; only a click count of exactly 2 adds the set.
      if( event.getClickCount() != 2 )
      {
        return;
      }

      selected = this.selector.chartList.getSelectedValue();
    }

    ChartSet set = ( ChartSet )selected;
    if( set != null )
    {
      // entries are separated by ';', each optionally followed by ",parameter"
      StringTokenizer tokenizer = new StringTokenizer( set.chartSpec, ";" );

      while( tokenizer.hasMoreTokens() )
      {
        String name = tokenizer.nextToken();
        String parameter = null;
        // For the token "B,2" this finds index 1, so the name becomes "B" and the parameter
        // becomes "2".
        int commaIndex = name.indexOf( 44 );
        if( skip )
        {
          return;
        }

        // A comma at position 0 is not taken as a separator, so the whole token stays the name and
        // the parameter stays null.
        if( commaIndex > 0 )
        {
          parameter = name.substring( commaIndex + 1 );
          name = name.substring( 0, commaIndex );
        }

        Chart chart = Chart.getChart( name, this.selector.records.getCalculator() );
        // Entries are appended even when an equal entry is already listed.
        this.selector.selectedItems.add(new ChartEntry(chart, parameter));
        if( skip )
        {
          break;
        }
      }

      this.selector.selectedCharts.setListData( this.selector.selectedItems );
    }

  }
}
