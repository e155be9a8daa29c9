package com.miroria.api.calculator;

/**
 * This function evaluates an expression for each record of a record set and joins the non-empty results together
 */
class JoinRecords
    implements Function {

    /**
     * This method evaluates the function. The arguments are a label (may be empty), the record set name and the
     * expression evaluated for each record; commas inside quotes do not separate the arguments
     *
     * @param str   The argument supplied in the function - in the style "label,record_name,expression"
     * @param value Set to the joined results, preceded by the label if both are not empty
     * @return Always <i>true</i>
     * @throws CalcException Thrown if the record set name or the expression is missing
     */
    @Override
    public boolean execute( final String str, final Variable value )
        throws CalcException {

        boolean isOk = true;

        String firstArg = "";
        String secondArg = "";
        int quoteCount1 = 0;
        int quoteCount2 = 0;
        int commaCount = 0;
        int i = 0;
        int skipTo = 0;
        while ( i < str.length() ) {
            if ( str.charAt( i ) == '\'' ) {
                quoteCount1 = quoteCount1 == 0 ? 1 : 0;
            } else if ( str.charAt( i ) == '"' ) {
                quoteCount2 = quoteCount2 == 0 ? 1 : 0;
            } else if ( str.charAt( i ) == ',' && quoteCount1 == 0 && quoteCount2 == 0 ) {
                String s = str.substring( skipTo, i );
                skipTo = i + 1;
                if ( commaCount == 0 ) {

                    firstArg = s;

                } else if ( commaCount == 1 ) {

                    secondArg = s;
                    break;

                }
                commaCount += 1;
            }
            i += 1;
        }
        String thirdArg = str.substring( skipTo );

        if ( secondArg.length() == 0 || thirdArg.length() == 0 ) {
            throw new CalcException( strings[INVALID1], strings[INVALID0] );
        }
        String record_name = secondArg;
        String args = thirdArg;

        String returnValue = "";
        int startIndex = value.calc.records.getRecordCount( record_name );
        int endIndex = value.calc.records.getCurrentRecord( record_name );
        Variable value2 = null;
        for ( int j = 0; j < startIndex; j += 1 ) {
            value.calc.records.setCurrentRecord( record_name, j );
            value2 = new Variable( value.calc );
            value2.Evaluate( args );
            if ( value2.getType() == 0 ) {
                continue;
            }
            if ( returnValue.length() > 0 ) {
                returnValue += strings[SEP];
            }
            returnValue += value2.toString();
        }
        // Restore the original current record
        value.calc.records.setCurrentRecord( record_name, endIndex );
        if ( returnValue.length() > 0 ) {
            if ( firstArg.length() > 0 ) {
                returnValue = firstArg + strings[LABEL_SEP] + returnValue;
            }
        }
        value.Assign( returnValue );

        return isOk;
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
                    key = 110;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

    /**
     * The non-userised strings used in the function
     */
    private static final String strings[] = { decode( "" ), decode( "" ), decode( "" ), decode( "" ) };

    /**
     * Offset to the second argument of the exception thrown for missing arguments
     */
    private static final int INVALID0 = 0;

    /**
     * Offset to the first argument of the exception thrown for missing arguments
     */
    private static final int INVALID1 = 1;

    /**
     * Offset to the separator placed between the results in the output string
     */
    private static final int SEP = 2;

    /**
     * Separator between the label and the joined results
     */
    private static final int LABEL_SEP = 3;
}
