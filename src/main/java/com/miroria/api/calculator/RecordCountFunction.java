/*
 * Assigns the number of records held under the key passed as the argument text.
 */
package com.miroria.api.calculator;

class RecordCountFunction implements Function {
    @Override
    public boolean execute(String fn, Variable vars) throws CalcException {
        vars.Assign(vars.context.records.getRecordCount(fn));
        return true;
    }
}
