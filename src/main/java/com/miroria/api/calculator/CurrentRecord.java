/*
 * Assigns the value the current record index of the record set named by the argument.
 */
package com.miroria.api.calculator;

class CurrentRecord
    implements Function {

    @Override
    public boolean execute( final String str, final Variable value )
        throws CalcException {

        int recordIndex = value.calc.records.getCurrentRecord( str );

        value.Assign( recordIndex );

        return true;
    }
}
