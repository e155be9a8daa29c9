/*
 * Checks the wizard's percent value each time Swing asks the attached field to give up focus,
 * accepting values from 0.5 to 1.5 inclusive. A value outside that range brings up a warning
 * dialog and returns false, which makes Swing keep focus in the field.
 */
package com.miroria.app.audit;

import java.text.MessageFormat;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

class RangeInputVerifier extends InputVerifier
{
  // CLASS FIELDS
  // CLASS INITIALIZATION
  // CLASS METHODS
	// INSTANCE FIELDS
	final CentileWizardPanel wizard;
	final MoMAdjuster adjuster;
	
  // INSTANCE INITIALIZATION
  // CREATION
	RangeInputVerifier( CentileWizardPanel theWizard, MoMAdjuster theAdjuster )
	  { wizard = theWizard;
			adjuster = theAdjuster;
		}

  // INSTANCE METHODS
	@Override
	public boolean verify( JComponent input )
	  { boolean verified = true;
      // The value comes from the wizard, not from the component passed in. For example, 1.5 passes
      // and 1.51 fails.
      double percent = wizard.getPercentValue();
      // values outside 0.5 .. 1.5 are rejected
      if (( percent < .5 ) || ( percent > 1.5 ))
      	{ wizard.valueField.setInputVerifier( null );
          // MessageFormat fills the resource pattern's {0} and {1} with the two bounds.
          JOptionPane.showMessageDialog( wizard, MessageFormat.format( AuditFrame.getResource().getString( strings[1] ), 0.5, 1.5 ), strings[0], JOptionPane.WARNING_MESSAGE );
          // The verifier was detached before the modal dialog, so the focus change the dialog
          // causes cannot call verify again. It is put back afterwards so later edits are still
          // checked.
          wizard.valueField.setInputVerifier( wizard.verifier );
          verified = false;
      	}
	    return( verified );
   	}
  // assigned strings
  private static final String[] strings;
  static
  	{ String[] ls = { "", "", };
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
            { case 0: key = 25; break;
              case 1: key = 37; break;
              case 2: key = 16; break;
              case 3: key = 90; break;
              default: key = 125; break;
            }
          cs[i] = (char)( cs[i] ^ key );
        }
      return( new String( cs ).intern() );
    }

  // NESTED CLASSES
  // DEBUG METHODS
  // STRING CONSTANTS
  // COMPILE-TIME CONSTANTS
}
