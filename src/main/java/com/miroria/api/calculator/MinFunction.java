package com.miroria.api.calculator;

import java.util.StringTokenizer;

/**
 * Function Min (Par1, Par2, ...). Minimum of all numeric parameters;
 * other parameters are skipped.
 */

class MinFunction implements Function {

    public boolean execute(String p, Variable ret) throws CalcException {
        ret.Assign();

        Variable p1 = new Variable(ret.context); //~ parameter value

        StringTokenizer st = new StringTokenizer(p, ",");
        double erg = Double.NaN;

        while (st.hasMoreTokens()) {
            p1.Evaluate(st.nextToken());
            if (p1.getType() != 1) continue;  // not a number
            double v = p1.toDouble();
            if (Double.isNaN(erg)) erg = v;
            else if (v < erg) erg = v;
        }

        if (!Double.isNaN(erg)) ret.Assign(erg);
        return true;
    }

}
