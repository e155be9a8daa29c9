package com.miroria.api.calculator;

/**
 * Returns the exponential function exp(x) = ex
 * <p>
 * The result of exp(NULL) is NULL
 */

class ExpFunction implements Function {

    public boolean execute(String p, Variable ret) throws CalcException {
        Variable p1 = new Variable(ret.context);
        p1.Evaluate(p);
        if (p1.getType() == 0) ret.Assign();  // NULL
        else ret.Assign(Math.exp(p1.toDouble()));
        return true;
    }

}
