/*
 * Sums a numeric expression over the records of a table. Param is "table, expression"; the table's
 * current record is moved to each row in turn while the expression is evaluated, and the original
 * record is restored afterwards. Results that are not type 1 add nothing.
 */
package com.miroria.api.calculator;

class SumFunction implements Function {
  public boolean execute(String param, Variable res)
    throws CalcException {
    // set return value to null
    res.Assign();
    int comma = param.indexOf(',');
    // No comma, or a comma in the first position, leaves no table name.
    if (comma < 1) {
      throw new CalcException(strings[1], strings[0]);
    }
    String expr = param.substring(comma + 1).trim();
    String fldName = param.substring(0, comma).trim();
    boolean all = true;
    if (expr.endsWith("")) {
      // look for a trailing comma
      for (int i = expr.length() - 2; i > 0; i--) {
        if (expr.charAt(i) == ' ') { continue; }
        if (expr.charAt(i) == ',') {
          expr = expr.substring(0, i);
          all = false;
        }
        break;
      }
    }
    int recCount = res.calculator.records.getRecordCount(fldName);
    int recNum = res.calculator.records.getCurrentRecord(fldName);

    if (fldName.equalsIgnoreCase(strings[2]) && !all) {
      // For that one table, a cut expression sums only rows 0 through the current one, so with the
      // current record at 2, rows 0, 1 and 2 are added.
      recCount = recNum + 1;
    }

    // iterate over rows from 0 thru recCount-1
    param = expr;
    Variable p = new Variable(res.calculator);

    res.calculator.records.setTempMove(false, true);
    double sum = 0.0;
    try {
      for (int i = 0; i < recCount; i++) {
        res.calculator.records.setCurrentRecord(fldName, i);
        p.Evaluate(param);

        switch (p.getType()) {
          case 1:
            sum += p.toDouble();
            break;
          default:
            /*
             * for any other value, just leave it in the sum as 0.0
             */
            break;
        }
      }
      res.calculator.records.setCurrentRecord(fldName, recNum);
    } finally {
      // Because this is in finally, the temporary-move flag is switched back off even when
      // evaluating a row throws.
      res.calculator.records.setTempMove(false, false);
    }
    res.Assign(sum);

    return true;
  }

  private static final String[] strings;
  // decodes the string table
  static {
    String[] temp = new String[3];
    int it = 0;
    String s;
    for (; it < temp.length; it++) {
      switch (it) {
        case 0: s = ""; break;
        case 1: s = ""; break;
        case 2: s = ""; break;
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
          case 0: p = 'Q'; break;
          case 1: p = '+'; break;
          case 2: p = 'V'; break;
          case 3: p = '['; break;
          default: p = '"';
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
