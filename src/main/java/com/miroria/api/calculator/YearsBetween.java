package com.miroria.api.calculator;

import java.util.Calendar;
import java.util.Date;

/**
 * This function determines the number of whole years from a second date (or a default value if no second date is
 * given) to a first date
 */
class YearsBetween
    implements Function {

    /**
     * This method evaluates the function.
     *
     * @param str   The argument supplied in the function
     * @param value The value used to hold the calculated value - the result of the function is a number, set only if it
     *              is between 1 and 139
     * @return Always <i>true</i>
     * @throws CalcException Thrown if the first argument does not have a date value
     */
    @Override
    public boolean execute( final String str, final Variable value )
        throws CalcException {
        value.Assign();
        final Variable daysValue = new Variable( value.calc );

        String args2 = null;
        int comma = str.lastIndexOf( ',' ); // allow the first argument to contain commas
        if ( comma > 0 ) {
            args2 = str.substring( comma + 1 ).trim();
            daysValue.Evaluate( str.substring( 0, comma ).trim() );
        } else {
            daysValue.Evaluate( str );
        }

        int daysType = daysValue.getType();
        if ( daysType == 0 ) {
            return true;
        }
        if ( daysType == 3 ) {
            Date date = daysValue.toDate();
            Calculator.calendar.setTime( date );
            int d = Calculator.calendar.get( Calendar.DAY_OF_MONTH );
            int m = Calculator.calendar.get( Calendar.MONTH );
            int y = Calculator.calendar.get( Calendar.YEAR );
            Variable secondDate = new Variable( value.calc );
            if ( args2 == null ) {
                secondDate.Evaluate( strings[DEFAULT_DATE] );
            } else {
                secondDate.Evaluate( args2 );
            }
            daysType = secondDate.getType();
            if ( daysType == 0 ) {
                return true;
            }
            date = secondDate.toDate();
            Calculator.calendar.setTime( date );
            int d2 = Calculator.calendar.get( Calendar.DAY_OF_MONTH );
            int m2 = Calculator.calendar.get( Calendar.MONTH );
            int y2 = Calculator.calendar.get( Calendar.YEAR );
            int diff = y - y2;
            if ( m < m2 ) {
                diff -= 1;
            } else if ( m == m2 ) {
                if ( d < d2 ) {

                    diff -= 1;
                }
            }
            if ( diff > 0 && diff < 140 ) {
                value.Assign( diff );
            }
            return true;
        }
        throw new CalcException( strings[INVALID1], strings[INVALID0] );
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
                    key = 34;
                    break;
                case 1:
                    key = 121;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 97;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

    /**
     * The non-userised strings used in the function
     */
    private static final String strings[] = { decode( "" ), decode( "" ), decode( "" ) };

    /**
     * Offset to the expression evaluated as the second date if no second argument is given
     */
    private static final int DEFAULT_DATE = 0;
    /**
     * Offset to the first argument of the exception thrown for an invalid first date
     */
    private static final int INVALID1 = 1;
    /**
     * Offset to the second argument of the exception thrown for an invalid first date
     */
    private static final int INVALID0 = 2;
}
