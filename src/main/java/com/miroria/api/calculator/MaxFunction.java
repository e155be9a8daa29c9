/*
 * Returns the largest of the comma-separated expressions in param, counting only those that
 * evaluate to type 1, or null when none of them does.
 */
package com.miroria.api.calculator;

import java.util.StringTokenizer;

class MaxFunction implements Function {

  public boolean execute(String param, Variable res)
                                    throws CalcException {
    res.Assign(); // null

    Variable p = new Variable(res.calculator);

    // NaN marks that no value has been seen yet, so "3,x,7" gives 7 when x is not type 1.
    double maxval = Double.NaN;

    StringTokenizer st = new StringTokenizer(param, ",");
    while (st.hasMoreTokens()) {
      p.Evaluate(st.nextToken());

      switch (p.getType()) {
        case 1:
          double val = p.toDouble();
          if (Double.isNaN(maxval)) {
            maxval = val;
          } else {
            if (val > maxval) {
              maxval = val;
            }
          }
          break;
        default:
      }
    }

    if (!Double.isNaN(maxval)) {
      res.Assign(maxval);
      return true;
    }

    return true;
  }
}
