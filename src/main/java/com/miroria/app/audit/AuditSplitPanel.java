package com.miroria.app.audit;

import java.awt.GridLayout;

import javax.swing.JPanel;

class AuditSplitPanel extends JPanel
{
 // CLASS FIELDS
 // CLASS INITIALIZATION
 // CLASS METHODS
 // INSTANCE FIELDS
 final ReportPanel reportPanel;
 // child panels
 StatChartPanel headerPanel;
 AuditTablePanel tablePanel;
 // state
 WindowCloseListener mode; // its ordinal selects the statistics column
 
 // INSTANCE INITIALIZATION
 // CREATION
 AuditSplitPanel( ReportPanel thePanel, WindowCloseListener theMode )
	{ reportPanel = thePanel;
    headerPanel = new StatChartPanel( this );
    tablePanel = new AuditTablePanel( this );
    mode = theMode;
    setLayout( new GridLayout( 1, 2 ) );
    add( headerPanel );
    add( tablePanel );
	}
 
 // INSTANCE METHODS
 // NESTED CLASSES
 // STRING CONSTANTS
 // COMPILE-TIME CONSTANTS
}
