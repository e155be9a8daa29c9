/*
 * Paints four stacked summary tables, one for each of the report panel's score, kind, phase and
 * quartile bucket lists. paint saves the shared report panel's label and value fonts, drawRows
 * lays out one rectangle per table, and drawRow fills each rectangle with a title line, a header
 * line and three lines of figures per bucket. The figures come from the slot of each SampleStats
 * array picked by the split panel's mode ordinal, so the mode must be set before painting. All
 * labels come from a static string table built once when the class loads.
 */
package com.miroria.app.audit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JPanel;

class AuditTablePanel extends JPanel
{
 // CLASS FIELDS
 // CLASS INITIALIZATION
 // CLASS METHODS
 // INSTANCE FIELDS
 final AuditSplitPanel splitPanel;
 
 // INSTANCE INITIALIZATION
 // CREATION
 AuditTablePanel( AuditSplitPanel thePanel )
	{ splitPanel = thePanel;
	}

 // INSTANCE METHODS
 @Override
 public void paint( Graphics g )
	 { Font saveLabelFont = splitPanel.reportPanel.labelFont;
	   // Both font references are read before drawing so they can be written back to the shared
	   // report panel once drawing is done.
	   Font saveValueFont = splitPanel.reportPanel.valueFont;
	
     // draw container
     drawRows( ( Graphics2D ) g, getBounds() );
     
     // restore fonts
	   splitPanel.reportPanel.labelFont = saveLabelFont;
	   splitPanel.reportPanel.valueFont = saveValueFont;
   } // paint
 
 /**
  * Each table gets a sixth of the panel height plus a 5-pixel gap, starting 32 pixels down. With a
  * bounds height of 600, table i starts at bounds.y + 32 + i * 105 and is 100 high. Because
  * getBounds is used, the panel's own y offset inside its parent is added as well.
  */
 private void drawRows( Graphics2D page, Rectangle pageRect )
   { int rowCount = 4;
	   // default font and color
     page.setFont( splitPanel.reportPanel.titleFont );
     page.setColor( Color.black );
     // draw rows
     for (int i = 0; i < rowCount; i++)
       { drawRow( page, new Rectangle( 6, pageRect.y + 32 + i * (pageRect.height / 6 + 5), pageRect.width, pageRect.height / 6 ), i );
      	}
   	}// drawRows

 /**
  * whichRow, from 0 to 3, picks the bucket list, the title and the header labels. The rectangle is
  * filled with five text lines of 14 pixels each.
  */
 private void drawRow( Graphics2D page, Rectangle rect, int whichRow )
   {
    BasicStroke thinStroke = new BasicStroke( 0f );
    float[] pattern = new float[2];
    pattern[0] = 4;
    pattern[1] = 4;
    new BasicStroke( 0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, pattern, 0 );
    
    ArrayList<SampleStats> buckets = null;
    String firstHeader = "";
    // This is the default header pair, which table 1 keeps; tables 0, 2 and 3 replace it below.
    String[] headers = { strings[13], strings[5] };
    int whichTable = whichRow ;
    if (whichTable == 0)
	    { buckets = splitPanel.reportPanel.scoreBuckets;
    	  firstHeader = strings[7];
    	  headers = new String[]{ strings[12], strings[3], strings[6], strings[2], strings[16] };
   		}
    if (whichTable == 1)
	    { buckets = splitPanel.reportPanel.kindBuckets;
      	firstHeader = strings[9] ;
   		}
    if (whichTable == 2)
	    { buckets = splitPanel.reportPanel.phaseBuckets;
     	  firstHeader = strings[14] ;
    	  headers = new String[]{ "", strings[11] };
   		}
    if (whichTable == 3)
	    { buckets = splitPanel.reportPanel.quartileBuckets;
      	firstHeader = strings[1] ;
    	  headers = new String[]{ strings[13], strings[15], strings[4] };
   		}

    // There is one label column on the left plus one data column per bucket.
    int columns = buckets.size() + 1;
    // Both widths start from the same even split but are capped separately. A width of 400 with 4
    // buckets gives 396 / 5 = 79, so the label column is 60 wide and each data column is 79.
    int labelColumnSize = Math.min( (rect.width - 4) / columns, 60 );
    int dataColumnSize = Math.min( (rect.width - 4) / columns, 80 );
    
    // nothing is drawn while the report has no records
    for (int i = 0; splitPanel.reportPanel.data.items.size() > 0 && i < 5; i++)
	    { Rectangle cellRect = new Rectangle( rect.x + 2, rect.y + i * 14, rect.width - 4, 14 );
    	  // The title starts where the data columns begin, just past the label column.
    	  if (i == 0)
	    	  { page.setFont( splitPanel.reportPanel.valueFont );
	    	    page.setColor( Color.black );
	    	    page.drawString( firstHeader, cellRect.x + labelColumnSize, cellRect.y + 10 );
   	    		}
    	  else if (i == 1)
	    	  { page.setFont( splitPanel.reportPanel.valueFont );
    	    	page.setStroke( thinStroke );
    	    	// Header cells cover only the data columns. The last cell always shows
    	    	// strings[10], and the others take headers by position, so a table with three
    	    	// buckets shows headers[0], headers[1], strings[10].
    	    	for (int column = 0; column < columns - 1; column++)
	    	    	{ Rectangle divide = new Rectangle( cellRect.x + labelColumnSize + column * dataColumnSize, cellRect.y, dataColumnSize, cellRect.height );
		    	    	page.setColor( Color.gray );
    	    			page.draw( divide );
    	    			String text = ( column < columns - 2 ) ? headers[column] : strings[10];
					      page.setColor( Color.black );
					      ReportPanel.drawCentered( page, text, divide );
    	    		}
    	  	}
    	  else if (i == 2)
	    	  { for (int column = 0; column < columns; column++)
		    	    { Rectangle divide = (column == 0) ? new Rectangle( cellRect.x, cellRect.y, labelColumnSize, cellRect.height ) :
		    	    	                                   new Rectangle( cellRect.x + labelColumnSize + (column - 1) * dataColumnSize, cellRect.y, dataColumnSize, cellRect.height );
		    	    	// The label cell gets no gray border; only data cells are outlined.
		    	    	if (column > 0)
		    	    	  { page.setColor( Color.gray );
		    	    	    page.draw( divide );
		    	    	  }
		    	      page.setColor( Color.black );
    	    			if (column == 0)
	    	    	  	{ page.setFont( splitPanel.reportPanel.valueFont );
    	    			  ReportPanel.drawRightAligned( page, "", divide );
    	    			}
	    	      else
		    	    	{ page.setFont( splitPanel.reportPanel.labelFont );
   	    	    		  // Shows the number of samples recorded for the current mode in this
   	    	    		  // bucket.
   	    	    		  ReportPanel.drawCentered( page, "" + buckets.get( column - 1 ).counts[splitPanel.mode.ordinal()], divide );
    	    			}
    	  		}
    	    }
   	    else if (i == 3)
	    	  { for (int column = 0; column < columns; column++)
	    	    	{ Rectangle divide = (column == 0) ? new Rectangle( cellRect.x, cellRect.y, labelColumnSize, cellRect.height ) :
	    	    	                                   new Rectangle( cellRect.x + labelColumnSize + (column - 1) * dataColumnSize, cellRect.y, dataColumnSize, cellRect.height );
	    	    	if (column > 0)
	    	    		{ page.setColor( Color.gray );
	    	    	  	page.draw( divide );
	    	    	  }
	    	      page.setColor( Color.black );
    	    		if (column == 0)
	    	    	  	{ page.setFont( splitPanel.reportPanel.valueFont );
    	    		      ReportPanel.drawRightAligned( page, strings[0], divide );
    	    			}
	    	      else
		    	    	{ page.setFont( splitPanel.reportPanel.labelFont );
	    	    		  SampleStats stats = buckets.get( column - 1 );
	    	    		  int count = stats.counts[splitPanel.mode.ordinal()];
	    	    		  // A bucket with no samples in this mode leaves its cell blank rather
	    	    		  // than dividing by zero.
	    	    		  if (count > 0)
	    	    		  	{ double score = stats.logSums[splitPanel.mode.ordinal()] / count;
	    	    		  	  ReportPanel.drawCentered( page, splitPanel.reportPanel.valueFormat.format( score ), divide );
	    	    				}
    	    			}
    	  		}
    	  }
    	else if (i == 4)
	    	{ for (int column = 0; column < columns; column++)
	    	    { Rectangle divide = (column == 0) ? new Rectangle( cellRect.x, cellRect.y, labelColumnSize, cellRect.height ) :
	    	    	                                   new Rectangle( cellRect.x + labelColumnSize + (column - 1) * dataColumnSize, cellRect.y, dataColumnSize, cellRect.height );
	    	    	if (column > 0)
	    	    		{ page.setColor( Color.gray );
	    	    	  	page.draw( divide );
	    	    	  }
	    	      page.setColor( Color.black );
    	    		if (column == 0)
	    	    	  	{ page.setFont( splitPanel.reportPanel.valueFont );
    	    		      ReportPanel.drawRightAligned( page, strings[8], divide );
    	    			}
	    	      else
		    	    	{ page.setFont( splitPanel.reportPanel.labelFont );
	    	    		  SampleStats stats = buckets.get( column - 1 );
	    	    		  int count = stats.counts[splitPanel.mode.ordinal()];
	    	    		  if (count > 0)
	    	    		  	{ double score = stats.logSums[splitPanel.mode.ordinal()] / count;
	    	    		  	  // Uses the same mean as the line above, raised back as a power of
	    	    		  	  // ten; a mean of 0.3 shows as about 2.0.
	    	    		  	  ReportPanel.drawCentered( page, splitPanel.reportPanel.valueFormat.format( Math.pow( 10, score ) ), divide );
	    	    				}
    	    			}
    	  		}
   	  }
    } // for
  } // drawRow
 
 // NESTED CLASSES
 // DEBUG METHODS
 // STRING CONSTANTS
 // string constant cache
 private static final String[] strings;
	static
	 { // assigned strings
	   String[] ls = { "", "", "", "", "",
			 					   "", "", "", "", "",
			 					   "", "", "", "", "",
			 					   "", "",
	                          };
	   for (int i = 0; i < ls.length; i++)
	     ls[i] = deObfuscate( ls[i] );
	   strings = ls;
     }

 /**
  * XORs each character with one of five keys chosen by its position modulo 5, so the sixth
  * character reuses the first key, and applying it twice gives back the input. The result is
  * interned, so equal strings share one instance.
  */
 private static String deObfuscate( String s )
   { char[] cs = s.toCharArray();
     for (int i = 0; i < cs.length; i++)
       { int key;
         switch (i % 5)
           { case 0: key = 12; break;
             case 1: key = 60; break;
             case 2: key = 29; break;
             case 3: key = 66; break;
             default: key = 67; break;
           }
         cs[i] = (char)( cs[i] ^ key );
       }
     return( new String( cs ).intern() );
   }
 // COMPILE-TIME CONSTANTS
}
