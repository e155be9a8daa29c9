/*
 * Opens a new AdvancedOptionsDialog for the connection panel over the parent window when an action
 * event carries the command held in actionCommand.
 */
package com.miroria.app.setup;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdvancedOptionsListener implements ActionListener
{
    final Window parent;
    final ConnectionPanel panel;
    private static final String actionCommand;
    
    AdvancedOptionsListener(ConnectionPanel connectionPanel, Window parentWindow)
    {
        super();
        panel = connectionPanel;
        parent = parentWindow;
    }
    
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Events with any other command are ignored. Each matching event builds a fresh dialog,
        // and because that dialog is modal, setVisible returns only once it closes.
        if( event.getActionCommand().equals( actionCommand ) )
        {
            AdvancedOptionsDialog advancedOptionsDialog = new AdvancedOptionsDialog(panel, parent);
            advancedOptionsDialog.setVisible( true );
        }
    }
    
    /**
     * Computes actionCommand once when the class loads. Each character is XOR-ed with one of five
     * keys chosen by its position modulo 5, and the result is interned.
     */
    static
    {
        char[] chars = "".toCharArray();
        for( int n = 0; n < chars.length; n++ )
        {
            switch( n % 5 )
            {
                case 0:
                    chars[n] = (char)( chars[n] ^ 0x55 );
                    break;
                case 1:
                    chars[n] = (char)( chars[n] ^ 0x5b );
                    break;
                case 2:
                    chars[n] = (char)( chars[n] ^ 0x30 );
                    break;
                case 3:
                    chars[n] = (char)( chars[n] ^ 0x2e );
                    break;
                case 4:
                    chars[n] = (char)( chars[n] ^ 0x48 );
                    break;
            }
        }
        actionCommand = new String( chars ).intern();
    }
}
