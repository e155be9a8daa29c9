/*
 * Lays out one line of plain-text output. Each added component is printed into its own buffer and
 * then copied to the output. Unless that text contains a line break, it is padded to its column's
 * tab stop and followed by a tab. setTabStops gives a width for each column index, and without tab
 * stops the cells are only tab-separated. toString runs the same print into a string.
 */
package com.miroria.api.print.framework;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

public class TextRow
  implements TextPrintContainer
{
  ArrayList<TextPrintComponent> components = new ArrayList<>();
  /**
   * Column widths in characters, indexed like components; null means no padding.
   */
  ArrayList<Integer> tabStops = null;
  
  public boolean print(Writer output)
    throws IOException
  {
    boolean isPrinted = false;
    PrintWriter writer = new PrintWriter(output);
    int size = components.size();
    // An empty row writes nothing and reports false.
    if (size <= 0) {
      return isPrinted;
    }
    size = components.size();
    for (int i = 0; i < size; i++)
    {
      StringWriter tmp = new StringWriter();
      PrintWriter pWriter = new PrintWriter(tmp);
      TextPrintComponent component = components.get(i);
      // A cell with more than one part takes this path, and only components printed in the else
      // branch below can set isPrinted.
      if ((component instanceof TextCell) && (((TextCell)component).components.size() > 1))
      {
        // a cell with several parts prints each part, indented up to this column
        Iterator<?> it = ((TextCell)component).textComponentIterator();
        while (it.hasNext())
        {
          TextPrintComponent comp = (TextPrintComponent)it.next();
          if (comp != null)
          {
            String comStr = comp.toString();
            // A part whose toString is null or empty is written as a bare line break instead of
            // being printed.
            if ((comStr == null) || (comStr.length() == 0)) {
              pWriter.println();
            } else {
              comp.print(pWriter);
            }
          }
          // Before each following part, every earlier column's tab-stop width is written in
          // spaces, followed by a tab. With stops [8, 5] and i = 2, the next part starts after 8
          // spaces, a tab, 5 spaces and a tab.
          if ((it.hasNext()) && (tabStops != null))
          {
            Iterator<?> tabIt = tabStops.iterator();
            
            for (int tabNo = 0; tabNo < i; tabNo++)
            {
              if (!tabIt.hasNext()) {
                break;
              }
              writeSpaces(pWriter, ((Integer)tabIt.next()).intValue());
              pWriter.write('\t');
            }
          }
          pWriter.flush();
        }
      }
      else if (component != null)
      {
        if (component.print(pWriter)) {
          isPrinted = true;
        }
      }
      pWriter.flush();
      String text = tmp.toString();
      writer.write(text);
      // Text holding a line break ends the output line instead of being padded, so no tab follows
      // it.
      if ((text.indexOf('\n') != -1) || (text.indexOf('\r') != -1))
      {
        writer.println();
      }
      else
      {
        padCell(writer, text, i);
        if (i + 1 < size) {
          writer.write('\t');
        }
      }
    }
    return isPrinted;
  }
  
  void padCell(Writer writer, String cell, int index)
    throws IOException
  {
    if (tabStops != null) {
      if (tabStops.size() > index) {
        // Pads the cell up to its stop: a stop of 10 and the cell "abc" give 7 spaces. Wider cells
        // get none, and an index past the list is left unpadded.
        int len = tabStops.get(index).intValue() - cell.length();
        len = len < 0 ? 0 : len;
        writeSpaces(writer, len);
      }
    }
  }
  
  void writeSpaces(Writer writer, int count)
    throws IOException
  {
    StringBuffer padding = new StringBuffer(count);
    for (int s = 0; s < count; s++)
    {
      padding.append(' ');
    }
    writer.write(padding.toString());
  }
  
  public void add(TextPrintComponent component)
  {
    components.add(component);
  }
  
  void setTabStops(ArrayList<Integer> stops)
  {
    tabStops = stops;
  }
  
  public String toString()
  {
    StringWriter myWriter = new StringWriter();
    try
    {
      print(myWriter);
    }
    catch (IOException e)
    {
      // An IOException is only printed, and whatever was written before it is still returned.
      e.printStackTrace();
    }
    return myWriter.toString();
  }
}
