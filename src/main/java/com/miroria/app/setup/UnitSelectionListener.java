/*
 * Responds to a change in the connection panel's unit combo box by converting four measurement
 * fields between two units and relabelling them. The panel's previousIndex stores the last handled
 * selection, so a repeated event for the same index does nothing. A negative previousIndex means
 * no selection has been handled yet; then only the labels are set.
 */
package com.miroria.app.setup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UnitSelectionListener implements ActionListener
{
    final ConnectionPanel panel;
    private static final String[] lookupStrings;
    
    UnitSelectionListener(ConnectionPanel connectionPanel)
    {
        panel = connectionPanel;
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        int znew = panel.unitCombo.getSelectedIndex();
        //inspect all measurement fields
        if( znew != panel.previousIndex )
        {
            // The loop assumes that valueFields and unitLabels each hold at least four entries.
            for( int fieldIndex = 0; fieldIndex < 4; fieldIndex++ )
            {
                //all initialized ?
                if( panel.previousIndex >= 0 )
                {
                    double val = 0.0;             
                    try 
                    {
                        // A field that cannot be read as a double, such as an empty one, leaves
                        // val at 0.0 and is then rewritten as 0.
                        val = panel.valueFields[fieldIndex].getDoubleValue();
                    }
                    catch( Exception e )
                    {
                        //note: empty string cannot be converted to double
                    }
                    // A nonzero new index multiplies by 2.54 and index 0 divides by it; for
                    // example, 10 becomes 25.4 when moving away from index 0, and 25.4 becomes 10
                    // when moving back.
                    if( znew != 0 )
                    {
                        val = val * 2.54;
                    }
                    else
                    {
                        val = val / 2.54;
                    }
                    
                    //set value with new unit
                    panel.valueFields[fieldIndex].setValue( val );
                }
                
                //set text of measurement unit
                panel.unitLabels[fieldIndex].setText( znew == 0 ? SetupDialog.getResource().getString( lookupStrings[0] )
                                                                : SetupDialog.getResource().getString( lookupStrings[1] ) );
            }
            
            //set current index to prev
            panel.previousIndex = znew;
        }
    }
    
    /**
     * Runs once at class initialization, before any event can arrive. Each character is XORed with
     * one of five masks chosen by its position modulo 5. Entry 0 labels index 0 and entry 1 labels
     * every other index.
     */
    static
    {
        String[] encoded = new String[]{ "", "" };
        lookupStrings = new String[encoded.length];
        for( int arrayIndex = 0; arrayIndex < encoded.length; arrayIndex++ )
        {
            char[] chars = encoded[arrayIndex].toCharArray();
            for( int n = 0; n < chars.length; n++ )
            {
                switch( n % 5 )
                {
                    case 0:
                        chars[n] = (char)( chars[n] ^ 0x20 );
                        break;
                    case 1:
                        chars[n] = (char)( chars[n] ^ 0x5b );
                        break;
                    case 2:
                        chars[n] = (char)( chars[n] ^ 0x42 );
                        break;
                    case 3:
                        chars[n] = (char)( chars[n] ^ 0x6b );
                        break;
                    case 4:
                        chars[n] = (char)( chars[n] ^ 0x10 );
                        break;
                }
            }
            lookupStrings[arrayIndex] = new String( chars ).intern();
        }
    }
}
