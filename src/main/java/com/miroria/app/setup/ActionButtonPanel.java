/*
 * Builds a small panel that shows the user list panel's password button, labels it from the setup
 * dialog's resources and attaches a CreateUserListener to it. The button belongs to UserListPanel
 * and is only placed here, so its text, mnemonic and listener are set on that shared instance.
 */
package com.miroria.app.setup;

import javax.swing.JPanel;

/**
 *  Panel holding the change password button of the user list panel.
 */
class ActionButtonPanel extends JPanel 
{
    final UserListPanel panel;
    
    public ActionButtonPanel(UserListPanel userListPanel)
    {
        super();

        // The button is read through this field in every following statement, so the field must be
        // assigned before the add and label calls.
        panel = userListPanel;
        //add passwordButton
        add( panel.passwordButton );
        //set text and mnemonic
        panel.passwordButton.setText( SetupDialog.getResource().getString(lookupStrings[0]) );
        // Table entry 0 supplies the label text and entry 1 the mnemonic key.
        panel.passwordButton.setMnemonic( SetupDialog.getResource().getMnemonic(lookupStrings[1]) );
        //add listener
        panel.passwordButton.addActionListener( new CreateUserListener(this, panel) );
    }

    static private final String[] lookupStrings;
    /**
     * Runs once when the class is initialized, before any constructor, so the constructor can
     * index the table. Each character is XORed with one of five masks chosen by its position
     * modulo 5, and the interned result is stored at the same index.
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
                        chars[n] = (char)( chars[n] ^ 0x6c );
                        break;
                    case 1:
                        chars[n] = (char)( chars[n] ^ 0x3a );
                        break;
                    case 2:
                        chars[n] = (char)( chars[n] ^ 0x07 );
                        break;
                    case 3:
                        chars[n] = (char)( chars[n] ^ 0x33 );
                        break;
                    case 4:
                        chars[n] = (char)( chars[n] ^ 0x6a );
                        break;
                }
            }
            lookupStrings[arrayIndex] = new String( chars ).intern();
        }
    }
}
