package com.miroria.api.calculator;

import java.util.StringTokenizer;

/**
 * Evaluates the first token of the argument and returns true if its number matches one of the following tokens
 */
class TokenMatch
    implements Function {

    /**
     * This method evaluates the function.
     *
     * @param str   The argument supplied in the function
     * @param value The value used to hold the calculated value - the value is true if any token matches
     * @return Always <i>true</i>
     * @throws CalcException Thrown if no argument is supplied or a following token is not a number
     */
    @Override
    public boolean execute( final String str, final Variable value )
        throws CalcException {
        value.Assign( false );

        final Variable value_1 = new Variable( value.calc );

        StringTokenizer tokens = new StringTokenizer( str, "" );
        if ( !tokens.hasMoreTokens() ) {
            throw new CalcException( strings[INVALID1], strings[INVALID0] );
        }
        value_1.Evaluate( tokens.nextToken() );
        if ( value_1.getType() == 1 ) {
            while ( tokens.hasMoreTokens() ) {
                String token = tokens.nextToken();
                double num = Double.NaN;
                try {
                    num = Double.valueOf( token ).doubleValue();
                } catch ( Exception ex ) {
                    throw new CalcException( strings[INVALID1] + ex, strings[INVALID0] );
                }
                if ( value_1.toDouble() == num ) {
                    value.Assign( true );
                    break;
                }
            }
        }

        return true;
    }

    /**
     * Decodes a string literal that is kept in encoded form
     */
    private static String decode( final String text ) {
        char[] chars = text.toCharArray();
        for ( int i = 0; i < chars.length; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 72;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

    /**
     * The non-userised strings used in the function
     */
    private static final String strings[] = { decode( "" ), decode( "" ) };

    /**
     * Offset to the second argument of the exception thrown for invalid arguments
     */
    private static final int INVALID0 = 0;

    /**
     * Offset to the first argument of the exception thrown for invalid arguments
     */
    private static final int INVALID1 = 1;
}
