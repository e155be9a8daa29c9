package com.miroria.app.audit;

import com.miroria.api.print.framework.PFPainter;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

class LeftPagePainter extends PFPainter
{
 // CLASS FIELDS
 // CLASS INITIALIZATION
 // CLASS METHODS
 // INSTANCE FIELDS
 final AuditPrinter printer;
 
 // INSTANCE INITIALIZATION
 // CREATION
 LeftPagePainter( AuditPrinter thePrinter )
	{ printer = thePrinter;
	}
 
 // INSTANCE METHODS
 @Override
 public Dimension getPreferredSize()
	 { return( new Dimension( -450, -600 ) ) ;
	 } // getPreferredSize

 @Override
 public void paint( Graphics2D thePage )
 	{ printer.auditFrame.valuePanel.Draw( thePage, new Rectangle( 0, -575, 425, 300 ), true ) ;
 	} // paint

 // NESTED CLASSES
 // DEBUG METHODS
 // STRING CONSTANTS
 // COMPILE-TIME CONSTANTS
}
