/*
 * Assigns the value whether Trim1Risk reports itself initialised once getRisk has been called.
 */
package com.miroria.api.calculator;

import org.talrilia.Trim1Risk;

class RiskInitialised
    implements Function {

    @Override
    public boolean execute( final String str, final Variable value )
        throws CalcException {

        // Left empty if either Trim1Risk call throws.
        value.Assign();

        Trim1Risk.getRisk();
        value.Assign( Trim1Risk.isInitialised() );

        return true;
    }
}
