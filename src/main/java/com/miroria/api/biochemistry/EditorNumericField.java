package com.miroria.api.biochemistry;

import com.miroria.api.controls.NumericTextField;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.event.DocumentListener;

/**
 * A small class which implements an editable numeric field that notifies a
 * value change listener when its value is committed.
 */

class EditorNumericField extends NumericTextField
{
    String formattedText = "";

    DecimalFormat format;
    DocumentListener documentListener;
    ValueChangeListener valueListener;
    EditorNumericField parent;
    final Editor editor;

    EditorNumericField( Editor editor, int width, DecimalFormat format )
    {
        this(editor, width, format, null );
    }

    EditorNumericField( Editor editor, int width, DecimalFormat format, ValueChangeListener l )
    {
        super( width, format );

        this.editor = editor;
        this.valueListener = l;
        this.format = format;
        this.documentListener = new DocumentChangeListener(this, editor);
        getDocument().addDocumentListener( documentListener );
        setInputVerifier( new NumericFieldVerifier(this, editor ) );
    }

    /**
     * Commits the value currently written in the text box, or otherwise resets the value to zero.
     * Notifies the value listener, if there is one.
     */

    boolean commitValue()
    {
        double val;

        try
        {
            val = getDoubleValue();
        }
        catch( ParseException pe )
        {
            val = 0.;
        }

        // Special check: for fields whose name ends with the suffix, values outside 0 to 20 are reset to 0

        if( getName().endsWith(suffix) )
        {
            if( val < 0. )
                val = 0.;
            else if( val > 20. )
                val = 0.;
        }

        super.setValue( val );

        if( valueListener == null )
            return( true );

        valueListener.valueChanged( getName(), val );
        return( true );
    }

    void setParent( EditorNumericField parent )
    {
        this.parent = parent;
    }

    void setTextQuietly( String s ) // sets the text and does not fire an event
    {
        getDocument().removeDocumentListener( documentListener );
        setText( s );
        getDocument().addDocumentListener( documentListener );
    }

    @Override
    public void setValue( double val )
    {
        super.setValue( val );
        formattedText = format.format( val );
    }

    public void setValue( int val )
    {
        super.setValue( val );
        formattedText = format.format( val );
    }

    boolean isEdited()
    {
        String s = getText();

        return !( formattedText.equals(s) );
    }

    void propagateText()
    {
        if( parent == null )
            return;

        parent.setTextQuietly( getText() );
    }

    private static final String suffix = decode("");

    /**
     * Reverses the XOR encoding of the string constant of this class.
     */

    private static String decode( String s )
    {
        char [] array = s.toCharArray();

        for( int i = 0; i < array.length; i++ )
        {
            int key;

            switch( i % 5 )
            {
            case 0:
                key = 5; break;
            case 1:
                key = 127; break;
            case 2:
                key = 40; break;
            case 3:
                key = 3; break;
            default:
                key = 59; break;
            }

            array[i] = (char)(array[i] ^ key);
        }

        return( new String(array).intern() );
    }
}
