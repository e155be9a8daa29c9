package com.miroria.api.calculator;

import com.miroria.api.calculator.resource.Resource;
import com.miroria.api.data.Lists;

import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Builds a summary text for a record: for the current record from the summary items that are set, otherwise from the
 * date and list value held in the record at the index
 */
class RecordSummary
    implements Function {

    /**
     * This method evaluates the function.
     *
     * @param str   The argument supplied in the function (not used)
     * @param value If a summary has been calculated the field is set to the summary text, otherwise it is left empty
     * @return Always true
     * @throws CalcException Thrown by the calculator while loading the values
     */
    @Override
    public boolean execute( final String str, final Variable value )
        throws CalcException {

        value.Assign();

        Variable numberValue = new Variable( value.calc );
        boolean good = value.calc.loadValue( strings[F_INDX], numberValue );
        if ( good ) {
            int index = numberValue.toInt() - 1; // Works with base index of 1
            int currentRecord = value.calc.records.getCurrentRecord( strings[F_JOIN] );
            StringBuffer description = new StringBuffer();
            if ( index == currentRecord ) {
                // We are trying to show the current record summary: loop for each of the items to be summarised
                ResourceBundle resources = ResourceBundle.getBundle( Resource.class.getName() );
                if ( value.calc.loadValue( strings[F_PRIMARY], numberValue ) ) {
                    description.append( resources.getString( strings[L_PRIMARY] ) );
                } else if ( value.calc.loadValue( strings[F_SECONDARY], numberValue ) ) {
                    description.append( resources.getString( strings[L_SECONDARY] ) );
                } else {
                    // Resource keys of the summary items, each also naming its field after the field base
                    String[] items = { strings[10], strings[9], strings[5], strings[4], strings[17], strings[15],
                        strings[13] };
                    for ( int i = 0; i < items.length; i++ ) {
                        if ( value.calc.loadValue( strings[F_BASE] + items[i], numberValue ) ) {
                            if ( description.length() > 0 ) {
                                description.append( strings[SEPARATOR] );
                            }
                            description.append( resources.getString( items[i] ) );
                        }
                    }
                }
            } else {
                // Otherwise summarise the record at the index from its date and list value
                numberValue = value.calc.records.get( strings[F_DATE], index );
                if ( numberValue != null ) {
                    Date d = numberValue.toDate();
                    description.append( DateFormat.getDateInstance( DateFormat.SHORT ).format( d ) );
                    Variable value2 = value.calc.records.get( strings[F_LIST_VALUE], index );
                    if ( value2 != null ) {
                        description.append( strings[SEPARATOR] );
                        description.append( Lists.getListText( strings[LIST_NAME], value2.toInt() ) );
                    }
                }
            }
            if ( description.length() > 0 ) {
                description.append( strings[SUFFIX] );
                value.Assign( strings[PREFIX] + description.toString() );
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
                    key = 17;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 30;
                    break;
            }
            chars[i] = (char) ( chars[i] ^ key );
        }
        return new String( chars ).intern();
    }

    /**
     * The non-userised strings used in the function
     */
    private static final String strings[] = { decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ),
        decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ),
        decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ),
        decode( "" ), decode( "" ), decode( "" ), decode( "" ), decode( "" ) };

    /**
     * Offset to the field identifying where the index is held
     */
    private static final int F_INDX = 0;

    /**
     * Offset to the name of the record set
     */
    private static final int F_JOIN = 1;

    /**
     * Offset to the separator placed between the parts of the summary
     */
    private static final int SEPARATOR = 2;

    /**
     * Offset to the field checked second; if set, its summary text is the only one used
     */
    private static final int F_SECONDARY = 3;

    /**
     * Offset to the text placed before the summary
     */
    private static final int PREFIX = 6;

    /**
     * Offset to the list used to show the list value of a record
     */
    private static final int LIST_NAME = 7;

    /**
     * Offset to the field base for all the summary item field names
     */
    private static final int F_BASE = 8;

    /**
     * Offset to the text placed after the summary
     */
    private static final int SUFFIX = 11;

    /**
     * Offset to the record field holding the list value
     */
    private static final int F_LIST_VALUE = 12;

    /**
     * Offset to the resource key of the summary used when the second checked field is set
     */
    private static final int L_SECONDARY = 14;

    /**
     * Offset to the resource key of the summary used when the first checked field is set
     */
    private static final int L_PRIMARY = 16;

    /**
     * Offset to the field checked first; if set, its summary text is the only one used
     */
    private static final int F_PRIMARY = 18;

    /**
     * Offset to the record field holding the date
     */
    private static final int F_DATE = 19;
}
