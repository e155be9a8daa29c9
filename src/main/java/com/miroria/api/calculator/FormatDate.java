package com.miroria.api.calculator;

import java.text.DateFormat;
import java.util.Date;

class FormatDate implements Function {
  public boolean execute(String param, Variable var) throws CalcException {
    Variable p = new Variable(var.calculator);
    p.Evaluate(param);
    switch (p.getType()) {
      case 3:
        break;
      case 0:
        var.Assign(); // null
        return true;
      default:
        throw new CalcException(strings[0], strings[1]);
    }
    Date d = p.toDate();
    var.Assign(DateFormat.getDateInstance(DateFormat.MEDIUM).format(d));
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
          case 0: p = '\u0002'; break;
          case 1: p = '!'; break;
          case 2: p = '7'; break;
          case 3: p = '$'; break;
          default: p = '\u0011';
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
