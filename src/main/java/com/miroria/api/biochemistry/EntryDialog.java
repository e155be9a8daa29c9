/*
 * Prompts for a short and a long piece of text on two labelled rows, and lets OK close the dialog
 * only once both trimmed entries are long enough. Callers then read the trimmed values through the
 * two getters.
 */
package com.miroria.api.biochemistry;

import com.miroria.api.controls.ATextField;
import com.miroria.api.controls.BasicDialog;

import javax.swing.JLabel;

/**
 * A simple dialog to prompt the user for both a short and a long piece of text;
 * OK is only accepted once both are long enough.
 */

class EntryDialog extends BasicDialog
{
    ATextField shortField = new ATextField(20);
    ATextField longField = new ATextField(40);
    final Editor editor;

    EntryDialog( Editor editor )
    {
        super( editor, strings[1] );

        this.editor = editor;
        getMainPanel().add( new JLabel(strings[0]), shortField, 1, 1 );
        getMainPanel().add( new JLabel(strings[2]), longField, 2, 1 );
        pack();
    }

    @Override
    public void onOK()
    {
        // Lengths are measured after trimming, so a field holding only spaces counts as empty. The
        // short text needs at least 2 characters and is checked first, so if both are too short,
        // focus and the beep go to the short field.
        if( getShortText().length() < 2 )
        {
            shortField.requestFocus();
            getToolkit().beep();
        }
        else if( getLongText().length()  < 10 )
        {
            longField.requestFocus();
            getToolkit().beep();
        }
        else
            super.onOK();
    }

    String getShortText()
    {
        return( shortField.getText().trim() );
    }

    String getLongText()
    {
        return( longField.getText().trim() );
    }

    private static final String[] strings = {
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Reverses the XOR encoding of the string constants of this class.
     */

    private static String decode( String s )
    {
        char [] array = s.toCharArray();

        for( int i = 0; i < array.length; i++ )
        {
            int key;

            // The key repeats every five characters, so character i is XORed with the key for i
            // mod 5; for example, i = 7 uses the case-2 key. Applying the same XOR twice gives
            // back the input.
            switch( i % 5 )
            {
            case 0:
                key = 96; break;
            case 1:
                key = 48; break;
            case 2:
                key = 80; break;
            case 3:
                key = 40; break;
            default:
                key = 77; break;
            }

            array[i] = (char)(array[i] ^ key);
        }

        return( new String(array).intern() );
    }
}
