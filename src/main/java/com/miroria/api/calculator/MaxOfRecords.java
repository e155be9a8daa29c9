/*
 * Scans every record of the table named before the first period of param and returns the largest
 * positive value of that field across them, or null when no record holds one.
 */
package com.miroria.api.calculator;

class MaxOfRecords implements Function {

  public boolean execute(String param, Variable var)
                                    throws CalcException {
    var.Assign(); // null

    // find the period
    int i = param.indexOf('.');
    // A period that is missing (-1) or comes first (0) leaves no table name, so the call is
    // rejected.
    if (i < 1) {
      throw new CalcException(strings[1], strings[0]);
    }
    // p1 is the table name
    String p1 = param.substring(0, i);
    i = var.calculator.records.getRecordCount(p1);

    // Starting at zero means zero and negative values never win: with record values -2, 5 and 3
    // the result is 5, and with only -2 and 0 the result stays null.
    double maxval = 0.0;
    for (int j = 0; j < i; j++) {
      Variable x = var.calculator.records.get(param, j);
      if (x != null) {
        // Values that test false are skipped before any conversion to a number.
        boolean large = x.isTrue();
        if (large) {
          double dbl = x.toDouble();
          /*
           * saw a positive value, check if it is larger
           */
          if (dbl > maxval) {
            maxval = dbl;
          }
        }
      }
    }

    if (maxval > 0.0) {
      var.Assign(maxval);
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
          case 0: p = 'd'; break;
          case 1: p = '\u0018'; break;
          case 2: p = '6'; break;
          case 3: p = 'H'; break;
          default: p = '#';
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
