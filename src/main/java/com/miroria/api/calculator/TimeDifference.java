/*
 * Computes the difference between two times given as "first, second[, fallback]" in param and
 * returns it as text. Both parts are evaluated and their string forms parsed by ATime. When no
 * difference is obtained, the evaluated fallback's text is returned instead, or null when no
 * fallback was given.
 */
package com.miroria.api.calculator;

import com.miroria.api.utils.ATime;

class TimeDifference implements Function {
  public boolean execute(String param, Variable var) throws CalcException {
    var.Assign(); // null

    int comma = param.indexOf(',');
    if (comma < 1) {
      throw new CalcException(strings[0], strings[1]);
    }
    int comma2 = param.indexOf(',', comma + 1);
    // indexOf returns -1 when there is no second comma, so the second argument then runs to the
    // end of param.
    if (comma2 <= comma) {
      comma2 = param.length();
    }

    Variable v1 = new Variable(var.calculator);
    Variable v2 = new Variable(var.calculator);

    v1.Evaluate(param.substring(0, comma));
    v2.Evaluate(param.substring(comma + 1, comma2));
    String t1, t2;
    t1 = v1.toString();
    t2 = v2.toString();

    ATime t = null;

    try {
      // If either call throws IllegalArgumentException, or the result is null, t stays null and
      // control moves on to the fallback.
      t = ATime.difference(ATime.valueOf(t1), ATime.valueOf(t2));
    } catch (IllegalArgumentException e) {
    }
    if (t != null) {
      // got a valid time difference
      var.Assign(t.toString());
      return true;
    }
    /*
     * Check if there is a third argument.
     */
    if (comma2 < param.length()) {
      Variable v3 = new Variable(var.calculator);
      v3.Evaluate(param.substring(comma2 + 1));
      var.Assign(v3.toString());
    }

    return true;
  }

  private static final String[] strings;
  // decodes the string table
  static {
    String[] temp = new String[2];
    int it = 0;
    String s;
    for (; it < temp.length; it++) {
      switch (it) {
        case 0: s = ""; break;
        case 1: s = ""; break;
        default: s = null;
      }
      int n = (s = s.intern()).length();
      char[] st = new char[n];
      s.getChars(0, n, st, 0);
      int i = 0;
      char[] k = st;
      boolean m = (n > 0);
      while (m) {
        char c = k[i];
        char p;
        switch (i % 5) {
          case 0: p = 'w'; break;
          case 1: p = '='; break;
          case 2: p = ';'; break;
          case 3: p = '\u001d'; break;
          default: p = 'E';
        }
        k[i++] = (char)(c ^ p);
        m = i < n;
      }
      temp[it] = new String(k).intern();
      s = null; st = null;
    };
    strings = temp;
    temp = null;
  }
}
