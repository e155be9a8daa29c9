/*
 * Handles an action by either showing an information dialog or opening a MoMAdjuster window on the
 * frame's data. Which one happens depends on an integer application property, read afresh on every
 * action.
 */
package com.miroria.app.audit;

import com.miroria.api.setup.AProperties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class OpenAdjusterAction implements ActionListener
{
 // CLASS FIELDS
 // CLASS INITIALIZATION
 // CLASS METHODS
 // INSTANCE FIELDS
 final AuditFrame frame;
 final ReportPanel reportPanel;
 
 // INSTANCE INITIALIZATION
 // CREATION
 OpenAdjusterAction( ReportPanel thePanel, AuditFrame theFrame )
	{ reportPanel = thePanel;
    frame = theFrame;
	}
 
 // INSTANCE METHODS
 @Override
 public void actionPerformed( ActionEvent e )
   {
    // when the property is 1, only show the message
    if (AProperties.getInt( strings[1], 0 ) == 1)
  	  { JOptionPane.showMessageDialog( reportPanel, strings[0], strings[2], JOptionPane.INFORMATION_MESSAGE );
  	    return;
    	}
    // Any property value other than 1 reaches here, and each action builds a new adjuster window.
    MoMAdjuster ev = new MoMAdjuster( frame.data );
    ev.setVisible( true );
   }

 // NESTED CLASSES
 // DEBUG METHODS
 // STRING CONSTANTS
 private static final String[] strings;
 static
  { // assigned strings
    String[] ls = { "",
    		            "",
    		            "",
                  };
    for (int i = 0; i < ls.length; i++)
      ls[i] = deObfuscate( ls[i] );
    strings = ls;
  }

 /**
  * XORs each character with a key picked by its position modulo 5 and interns the result.
  */
 private static String deObfuscate( String s )
  { char[] cs = s.toCharArray();
    for (int i = 0; i < cs.length; i++)
      { int key;
        switch (i % 5)
          { case 0: key = 84; break;
            case 1: key = 90; break;
            case 2: key = 65; break;
            case 3: key = 78; break;
            default: key = 15; break;
          }
        cs[i] = (char)( cs[i] ^ key );
      }
    return( new String( cs ).intern() );
  }

 // COMPILE-TIME CONSTANTS
}
