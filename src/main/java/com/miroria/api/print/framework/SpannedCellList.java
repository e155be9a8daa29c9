/*
 * Collects the text chunks of one HTML table cell and records the cell's COLSPAN attribute when it
 * is present.
 */
package com.miroria.api.print.framework;

import java.util.ArrayList;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;

class SpannedCellList
  extends ArrayList<TextChunk>
{
  int colSpan;
  final PFHtmlParser htmlParser;
  
  SpannedCellList(PFHtmlParser parser, MutableAttributeSet attributes)
  {
    htmlParser = parser;
    
    String abc = (String)attributes.getAttribute(HTML.Attribute.COLSPAN);
    // Without the attribute colSpan stays 0, and a non-numeric value makes parseInt throw
    // NumberFormatException.
    if (abc != null) {
      colSpan = Integer.parseInt(abc);
    }
  }
}
