/*
 * Evaluates the argument in a fresh Variable sharing the caller's context and assigns its floor,
 * or calls the no-argument Assign when the result's type is 0.
 */
package com.miroria.api.calculator;

class FloorFunction implements Function {
    @Override
    public boolean execute(String fn, Variable vars) throws CalcException {
        Variable expr = new Variable(vars.context);
        expr.Evaluate(fn);
        if (expr.getType() == 0) {
            vars.Assign();
            return true;
        }
        vars.Assign(Math.floor(expr.toDouble()));
        return true;
    }
}
