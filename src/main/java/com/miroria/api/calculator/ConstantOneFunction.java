/*
 * Calculator function that ignores its argument and always assigns 1.0.
 */
package com.miroria.api.calculator;

class ConstantOneFunction implements Function {
    @Override
    public boolean execute(String fn, Variable vars) throws CalcException {
        vars.Assign(1.0);
        return true;
    }
}
