package com.miroria.api.biochemistry;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

/**
 * A simple class to verify the contents of a numeric text field.
 */

class NumericFieldVerifier extends InputVerifier
{
    final Editor editor;
    final EditorNumericField owner;

    NumericFieldVerifier( EditorNumericField owner, Editor editor )
    {
        this.owner = owner;
        this.editor = editor;
    }

    @Override
    public boolean verify( JComponent input )
    {
        return( owner.commitValue() );
    }
}
