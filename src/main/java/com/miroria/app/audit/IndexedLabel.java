package com.miroria.app.audit;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

class IndexedLabel extends JLabel
{
 // CLASS FIELDS
 // prefix for the label text
 private static final String prefix;
 // CLASS INITIALIZATION
 static
  { char[] cs = "".toCharArray();
    for (int i = 0; i < cs.length; i++)
      { int key;
        switch (i % 5)
          { case 0: key = 106; break;
            case 1: key = 16; break;
            case 2: key = 42; break;
            case 3: key = 55; break;
            default: key = 43; break;
          }
        cs[i] = (char)( cs[i] ^ key );
      }
    prefix = new String( cs ).intern();
  }
 // CLASS METHODS
 // INSTANCE FIELDS
 final BaseChartPanel chartPanel;
 int index;
 
 // INSTANCE INITIALIZATION
 // CREATION
 public IndexedLabel( BaseChartPanel thePanel, String theLabel, int theIndex )
   { super( prefix + theLabel );
     chartPanel = thePanel;
     index = theIndex;
   }

 // INSTANCE METHODS
 @Override
 public void paintComponent( Graphics g )
   { super.paintComponent( g );
     Graphics2D g2 = (Graphics2D)g;
     chartPanel.drawMarker( g2, 3, 8, 3, index );
   }
 // NESTED CLASSES
 // DEBUG METHODS
 // STRING CONSTANTS
 // COMPILE-TIME CONSTANTS
}
