/*
 * Holds one calculator value as a type code plus a field for each kind of content, and evaluates
 * expression text into such values by recursive descent. Evaluate sets text and pos and descends
 * from parseOr through the AND, NOT, comparison, additive, multiplicative, power and unary levels
 * down to parsePrimary. Each level builds new Variables bound to the same Calculator. Field names
 * are resolved through the calculator's loadValue, and function calls go through the static
 * functions registry, which BUILT_IN fills once by reflection. An empty operand usually makes the
 * result empty, and syntax faults throw CalcException, which Evaluate catches to empty the value
 * and mark the calculator's error.
 */
package com.miroria.api.calculator;

import com.miroria.api.data.DataUser;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.SDate;

import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * A value of the calculator and the evaluator of its expressions.
 *
 * <p>Types: 0 empty, 1 number, 2 string, 3 date, 4 binary, 5 date and time.
 *
 * <p>Expressions: numbers ({@code 1.5}), strings in single or double quotes, dates between
 * hashes ({@code #2020-01-31#}, in {@link #dateFormat}), field names of the record tree
 * ({@code table.field}), function calls ({@code Floor(2.5)}, functions get their argument text
 * as written), parentheses, {@code ^}, {@code * /}, {@code + -} (a date plus or minus days; a
 * date minus a date gives days; strings are joined), comparisons {@code = == <> != < <= > >=},
 * {@code NOT !}, {@code AND &}, {@code OR |}.
 */
public class Variable implements Cloneable, DataUser {

  /** The pattern of dates written in expressions and in record files. */
  public static String dateFormat = "yyyy-MM-dd";

  /** The functions of expressions, by name (the class name, or it without "Function"). */
  public static HashMap<String, Class> functions = new HashMap<String, Class>();

  /**
   * Simple class names looked up in this class's own package; each one that loads is registered
   * under its full simple name, for example "FloorFunction".
   */
  private static final String[] BUILT_IN = {
      "CCentile", "CanadianNF_LR", "ChartValueFunction", "CheckDigitFunction", "ConstantOneFunction",
      "CountRecordsFunction", "CurrentRecord", "CurrentTimeFunction2", "CurrentUserNameFunction",
      "DateFormatFunction", "EmpiricalFormulaFunction", "ExpFunction", "FieldValue", "FloorFunction",
      "FormatDate", "FullNameFunction", "JoinRecords", "LHR", "LR_Tr21", "MaxFunction", "MaxOfRecords",
      "MinFunction", "MonthFunction", "NextIdFunction", "PULPrediction", "ParseNumberFunction",
      "RecordCountFunction", "RecordLoopFunction", "RecordSummary", "RiskInitialised", "RiskValueFunction",
      "SerialBhCG", "SumFunction", "TimeDifference", "TokenMatch", "YearsBetween"
  };

  static {
    // Catching Throwable means that a linkage error or a failing static initializer also just
    // leaves that name out, instead of stopping this class from loading.
    for (String name : BUILT_IN) {
      try {
        functions.put(name, Class.forName(Variable.class.getPackage().getName() + "." + name));
      } catch (Throwable e) {
        // a function class that is not built stays unknown
      }
    }
  }

  /**
   * The constructor sets all three fields to the same calculator; the evaluator uses context for
   * field values, errors and the values it creates.
   */
  public Calculator context;
  public Calculator calculator;
  public Calculator calc;

  /**
   * Type 0 is the default, so a new Variable is empty until something is assigned.
   */
  private int type = 0;
  private double number;
  private String string;
  private Date date;
  private byte[] bytes;
  private boolean readonly = false;
  // set when a function run into this value threw
  private boolean failed;

  // parser state
  private String text;
  /**
   * Index of the next character of text still to parse; the parse methods share it and move it
   * forward.
   */
  private int pos;

  public Variable(Calculator calculator) {
    this.context = calculator;
    this.calculator = calculator;
    this.calc = calculator;
  }

  // ---- values

  public void Assign() {
    // Clears every kind of content but leaves number, which counts only while type is 1.
    type = 0;
    string = null;
    date = null;
    bytes = null;
  }

  public void Assign(double value) {
    Assign();
    // NaN makes the value empty rather than a number; for example, Math.pow(-8, 0.5) in parsePower
    // yields an empty result.
    if (Double.isNaN(value)) return;
    type = 1;
    number = value;
  }

  public void Assign(int value) {
    Assign((double) value);
  }

  public void Assign(boolean value) {
    Assign(value ? 1.0 : 0.0);
  }

  public void Assign(String value) {
    Assign();
    if (value == null) return;
    type = 2;
    string = value;
  }

  /** A string, or when asked the number or date it reads as. */
  public void Assign(String value, boolean parse) {
    Assign(value);
    if (!parse || value == null) return;
    // The trimmed text is used only for parsing; a string that reads as neither a number nor a
    // date keeps its original, untrimmed text.
    String v = value.trim();
    try {
      // The number is tried first, so "2020" becomes the number 2020 and only non-numeric text is
      // tried against dateFormat.
      Assign(Double.parseDouble(v));
      return;
    } catch (NumberFormatException e) {
      // not a number
    }
    try {
      Assign(new SDate(v, dateFormat));
    } catch (Exception e) {
      Assign(value);
    }
  }

  public void Assign(Date value) {
    Assign();
    if (value == null) return;
    type = 3;
    // A copy is stored, so a later change to the caller's Date does not alter this value.
    date = new Date(value.getTime());
  }

  public void Assign(Timestamp value) {
    Assign();
    if (value == null) return;
    type = 5;
    date = new Date(value.getTime());
  }

  public void Assign(Calendar value) {
    Assign();
    if (value == null) return;
    type = 5;
    date = value.getTime();
  }

  public void Assign(ByteArrayInputStream value) {
    Assign();
    if (value == null) return;
    type = 4;
    // For a ByteArrayInputStream, available is the count of unread bytes, so one read takes the
    // rest of the stream and leaves it at its end.
    bytes = new byte[value.available()];
    value.read(bytes, 0, bytes.length);
  }

  public void Assign(Variable value) {
    // Assigning a value to itself changes nothing, and null empties the value.
    if (value == null || value == this) {
      if (value == null) Assign();
      return;
    }
    // Only the type and content are copied; the calculator fields and readonly keep their own
    // values.
    type = value.type;
    number = value.number;
    string = value.string;
    date = value.date == null ? null : new Date(value.date.getTime());
    bytes = value.bytes == null ? null : value.bytes.clone();
  }

  public int getType() {
    return type;
  }

  public boolean isReadonly() {
    return readonly;
  }

  public void setReadonly(boolean readonly) {
    this.readonly = readonly;
  }

  /** The record tree that the expressions read their fields from. */
  public RecordTree getData() {
    return context == null ? null : context.records;
  }

  public double toDouble() {
    switch (type) {
      case 1:
        return number;
      case 2:
        try {
          return Double.parseDouble(string.trim());
        } catch (NumberFormatException e) {
          return 0;
        }
      case 3:
      case 5:
        // Dates read as days since 1970-01-01 UTC, with a fraction for the time of day, so noon
        // UTC on 1970-01-02 gives 1.5.
        return date.getTime() / 86400000.0;
      default:
        return 0;
    }
  }

  public int toInt() {
    // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
    return (int) Math.round(toDouble());
  }

  public Date toDate() {
    if (type == 3 || type == 5) return new Date(date.getTime());
    if (type == 2) {
      try {
        return new SDate(string.trim(), dateFormat);
      } catch (Exception e) {
        return null;
      }
    }
    return null;
  }

  public boolean isTrue() {
    switch (type) {
      case 1:
        return number != 0;
      case 2:
        // A string is true whenever it is non-empty, so "0" and "false" both count as true.
        return string.length() > 0;
      case 3:
      case 5:
        return true;
      case 4:
        return bytes.length > 0;
      default:
        return false;
    }
  }

  public String toString() {
    switch (type) {
      case 1:
        // Whole numbers below 1e15 in size are written without a decimal point, so 3.0 gives "3".
        // Other numbers use at most ten decimals with a dot, so 1/3 gives "0.3333333333".
        if (number == Math.rint(number) && Math.abs(number) < 1e15) return String.valueOf((long) number);
        return new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(number);
      case 2:
        return string;
      case 3:
        // Types 3 and 5 share the stored Date and differ only in whether the time of day is
        // written.
        return new SimpleDateFormat(dateFormat).format(date);
      case 5:
        return new SimpleDateFormat(dateFormat + " HH:mm:ss").format(date);
      case 4:
        return new String(bytes);
      default:
        return "";
    }
  }

  /** A number written with the given count of decimals; 0, and values that are no number, as toString(). */
  public String toString(int decimals) {
    // Only numbers are padded or rounded, so toString(2) gives "2.50" for 2.5, while a string
    // ignores the count.
    if (type != 1 || decimals <= 0) return toString();
    return String.format(Locale.ENGLISH, "%." + decimals + "f", number);
  }

  public Object clone() {
    try {
      // super.clone would share the Date and byte array; Assign(this) on the copy replaces them
      // with copies of their own.
      Variable v = (Variable) super.clone();
      v.Assign(this);
      return v;
    } catch (CloneNotSupportedException e) {
      throw new InternalError(e);
    }
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof Variable)) return false;
    Variable v = (Variable) obj;
    // Values of different types are never equal, so the number 1 and the string "1" differ.
    if (v.type != type) return false;
    switch (type) {
      case 1:
        return v.number == number;
      case 2:
        return v.string.equals(string);
      case 3:
      case 5:
        return v.date.equals(date);
      case 4:
        return Arrays.equals(v.bytes, bytes);
      default:
        return true;
    }
  }

  public int hashCode() {
    // Equal values have the same type and content and so give the same text; -0.0 and 0.0 both
    // write "0", so equal values hash alike.
    return type == 0 ? 0 : toString().hashCode();
  }

  /** Watching a field, the value follows it. */
  public void dataChanged(String name, Variable var) {
    // A notification that carries this very value is ignored, because copying it into itself would
    // change nothing.
    if (var != this) Assign(var);
  }

  public void remove(RecordTree removedItem) {
  }

  // ---- functions

  /**
   * Runs a function of the registry on its argument text, leaving the result in result. With no
   * result, only tells whether the function is known.
   */
  public static boolean DoFunction(String name, String args, Variable result) {
    Class c = findFunction(name);
    // With no result object, the call only reports whether the name is registered.
    if (result == null || c == null) return c != null;
    try {
      // A fresh instance is made through the no-argument constructor on every call, so no instance
      // is reused between calls.
      java.lang.reflect.Constructor k = c.getDeclaredConstructor();
      k.setAccessible(true);
      return ((Function) k.newInstance()).execute(args, result);
    } catch (CalcException e) {
      // A CalcException is the function's own way to fail and is not reported; any other exception
      // also goes to ErrorReport. Both leave the result empty, set failed and mark the
      // calculator's error.
      result.Assign();
      result.failed = true;
      if (result.context != null) result.context.markError();
      return false;
    } catch (Exception e) {
      ErrorReport.process(e);
      result.Assign();
      result.failed = true;
      if (result.context != null) result.context.markError();
      return false;
    }
  }

  /**
   * Case-insensitive and with or without the "Function" suffix, so "floor", "Floor" and
   * "FLOORFUNCTION" all find FloorFunction; each lookup scans the whole registry.
   */
  private static Class findFunction(String name) {
    if (name == null) return null;
    for (String key : functions.keySet()) {
      if (key.equalsIgnoreCase(name) || key.equalsIgnoreCase(name + "Function")) return functions.get(key);
    }
    return null;
  }

  // ---- evaluation

  /**
   * Evaluates an expression into this value; a fault leaves it empty, marks the calculator's
   * error and returns false.
   */
  public boolean Evaluate(String expression) {
    if (expression == null) {
      Assign();
      return false;
    }
    boolean ok = true;
    // saved starts empty, so a fault that skips the assignment below leaves this value empty.
    Variable saved = new Variable(context);
    text = expression;
    pos = 0;
    try {
      Variable v = parseOr();
      skip();
      // Any text left after the whole grammar means the expression did not parse as one piece; for
      // example, "1 2" stops with " 2" left over.
      if (pos < text.length()) throw new CalcException("Unexpected text: " + text.substring(pos));
      saved = v;
    } catch (CalcException e) {
      saved.Assign();
      ok = false;
      if (context != null) context.markError();
    }
    // The result is copied into this object rather than replacing it, so callers that hold this
    // Variable see the new value.
    Assign(saved);
    return ok;
  }

  private void skip() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
  }

  private boolean take(String op) {
    skip();
    if (text.regionMatches(pos, op, 0, op.length())) {
      pos += op.length();
      return true;
    }
    return false;
  }

  private boolean takeWord(String word) {
    skip();
    int end = pos + word.length();
    // A word operator must not be followed by a name character, so "ORDER" is read as a field name
    // and not as OR followed by "DER".
    if (text.regionMatches(true, pos, word, 0, word.length())
        && (end >= text.length() || !isNameChar(text.charAt(end)))) {
      pos = end;
      return true;
    }
    return false;
  }

  private static boolean isNameChar(char c) {
    // The dot counts as a name character, so table.field is read as one name.
    return Character.isLetterOrDigit(c) || c == '_' || c == '.';
  }

  private Variable parseOr() throws CalcException {
    Variable left = parseAnd();
    // Both operands are always parsed and evaluated, because the right side has to be consumed
    // anyway; the result is the number 1 or 0.
    while (takeWord("OR") || take("||") || take("|")) {
      Variable right = parseAnd();
      left = bool(left.isTrue() || right.isTrue());
    }
    return left;
  }

  private Variable parseAnd() throws CalcException {
    Variable left = parseNot();
    while (takeWord("AND") || take("&&") || take("&")) {
      Variable right = parseNot();
      left = bool(left.isTrue() && right.isTrue());
    }
    return left;
  }

  private Variable parseNot() throws CalcException {
    // A "!" that is followed by "=" is left for the comparison's "!=". NOT sits above comparisons,
    // so "NOT a = b" negates the whole comparison.
    if (takeWord("NOT") || (peek('!') && !peekAt(1, '=') && take("!"))) {
      return bool(!parseNot().isTrue());
    }
    return parseComparison();
  }

  private boolean peek(char c) {
    skip();
    return pos < text.length() && text.charAt(pos) == c;
  }

  private boolean peekAt(int offset, char c) {
    return pos + offset < text.length() && text.charAt(pos + offset) == c;
  }

  private Variable parseComparison() throws CalcException {
    Variable left = parseAdditive();
    // Two-character operators are tried before their one-character prefixes, so "<=" is not read
    // as "<" then "=". Only one comparison is taken, so in "1 < 2 < 3" the text "< 3" is left over
    // and Evaluate rejects it.
    String[] ops = { "<=", ">=", "<>", "!=", "==", "=", "<", ">" };
    for (String op : ops) {
      if (take(op)) {
        Variable right = parseAdditive();
        int c = compare(left, right);
        switch (op) {
          case "<=": return bool(c <= 0);
          case ">=": return bool(c >= 0);
          case "<>":
          case "!=": return bool(c != 0);
          case "<": return bool(c < 0);
          case ">": return bool(c > 0);
          default: return bool(c == 0);
        }
      }
    }
    return left;
  }

  private static int compare(Variable a, Variable b) {
    // An empty value sorts before any other value and equals another empty value.
    if (a.type == 0 || b.type == 0) return Integer.compare(a.type == 0 ? 0 : 1, b.type == 0 ? 0 : 1);
    if (a.type == 2 && b.type == 2) return a.string.compareTo(b.string);
    // A string against another type is compared as text, so the number 10 sorts before the string
    // "9".
    if (a.type == 2 || b.type == 2) return a.toString().compareTo(b.toString());
    return Double.compare(a.toDouble(), b.toDouble());
  }

  private Variable parseAdditive() throws CalcException {
    Variable left = parseMultiplicative();
    while (true) {
      if (take("+")) {
        left = add(left, parseMultiplicative(), 1);
      } else if (peek('-')) {
        pos++;
        left = add(left, parseMultiplicative(), -1);
      } else {
        return left;
      }
    }
  }

  private Variable add(Variable a, Variable b, int sign) {
    Variable r = new Variable(context);
    // An empty operand on either side makes the sum empty.
    if (a.type == 0 || b.type == 0) return r;
    boolean aDate = a.type == 3 || a.type == 5;
    boolean bDate = b.type == 3 || b.type == 5;
    if (aDate && bDate && sign < 0) {
      // The hours are rounded before dividing by 24, so two dates 36 hours apart give 1.5 days and
      // a one-hour clock shift does not leave a long fraction.
      r.Assign(Math.round((a.date.getTime() - b.date.getTime()) / 3600000.0) / 24.0);
    } else if (aDate && b.type == 1) {
      Calendar c = Calendar.getInstance();
      c.setTime(a.date);
      // Days are rounded, and the date keeps its type 3 or 5; #2020-01-31# + 1 gives 2020-02-01 in
      // the default time zone.
      c.add(Calendar.DAY_OF_MONTH, sign * (int) Math.round(b.number));
      r.Assign(a);
      r.date = c.getTime();
    } else if (sign > 0 && (a.type == 2 || b.type == 2)) {
      r.Assign(a.toString() + b.toString());
    } else {
      r.Assign(a.toDouble() + sign * b.toDouble());
    }
    return r;
  }

  private Variable parseMultiplicative() throws CalcException {
    Variable left = parsePower();
    while (true) {
      boolean times = take("*");
      if (!times && !take("/")) return left;
      Variable right = parsePower();
      Variable r = new Variable(context);
      // Dividing by zero gives an empty result and marks the calculator's error without throwing,
      // so parsing goes on and Evaluate can still return true.
      if (left.type != 0 && right.type != 0) {
        if (times) r.Assign(left.toDouble() * right.toDouble());
        else if (right.toDouble() != 0) r.Assign(left.toDouble() / right.toDouble());
        else if (context != null) context.markError();
      }
      left = r;
    }
  }

  private Variable parsePower() throws CalcException {
    Variable base = parseUnary();
    if (take("^")) {
      // The right operand recurses into parsePower, so "^" groups to the right: 2^3^2 is 2^9 =
      // 512. The base comes from parseUnary, so -2^2 is (-2)^2 = 4.
      Variable exp = parsePower();
      Variable r = new Variable(context);
      if (base.type != 0 && exp.type != 0) r.Assign(Math.pow(base.toDouble(), exp.toDouble()));
      return r;
    }
    return base;
  }

  private Variable parseUnary() throws CalcException {
    if (peek('-')) {
      pos++;
      Variable v = parseUnary();
      Variable r = new Variable(context);
      if (v.type != 0) r.Assign(-v.toDouble());
      return r;
    }
    if (take("+")) return parseUnary();
    return parsePrimary();
  }

  private Variable parsePrimary() throws CalcException {
    skip();
    if (pos >= text.length()) throw new CalcException("Missing value");
    char c = text.charAt(pos);
    Variable r = new Variable(context);
    if (c == '(') {
      pos++;
      Variable v = parseOr();
      if (!take(")")) throw new CalcException("Missing )");
      return v;
    }
    if (c == '"' || c == '\'') {
      // There are no escapes: the string ends at the next quote of the same kind, so the other
      // kind of quote may appear inside.
      int end = text.indexOf(c, pos + 1);
      if (end < 0) throw new CalcException("Missing quote");
      r.Assign(text.substring(pos + 1, end));
      pos = end + 1;
      return r;
    }
    if (c == '#') {
      int end = text.indexOf('#', pos + 1);
      if (end < 0) throw new CalcException("Missing #");
      try {
        r.Assign(new SDate(text.substring(pos + 1, end).trim(), dateFormat));
      } catch (Exception e) {
        throw new CalcException("Bad date: " + text.substring(pos + 1, end));
      }
      pos = end + 1;
      return r;
    }
    // Digits and dots are taken greedily, so "1.2.3" fails in parseDouble as a bad number. An
    // exponent is taken only when digits follow "e"; otherwise pos goes back to the "e".
    if (Character.isDigit(c) || c == '.') {
      int start = pos;
      while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
      if (pos < text.length() && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
        int save = pos++;
        if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) pos++;
        if (pos < text.length() && Character.isDigit(text.charAt(pos))) {
          while (pos < text.length() && Character.isDigit(text.charAt(pos))) pos++;
        } else {
          pos = save;
        }
      }
      try {
        r.Assign(Double.parseDouble(text.substring(start, pos)));
      } catch (NumberFormatException e) {
        throw new CalcException("Bad number: " + text.substring(start, pos));
      }
      return r;
    }
    if (Character.isLetter(c) || c == '_') {
      int start = pos;
      while (pos < text.length() && isNameChar(text.charAt(pos))) pos++;
      String name = text.substring(start, pos);
      skip();
      if (pos < text.length() && text.charAt(pos) == '(') {
        // The text up to the matching parenthesis is passed to the function unevaluated, and the
        // function parses it itself.
        int end = closing(pos);
        String args = text.substring(pos + 1, end);
        pos = end + 1;
        if (findFunction(name) == null) throw new CalcException("Unknown function: " + name);
        // Evaluation stops only when the function failed by throwing; a function that returns
        // false without failing still yields its result.
        if (!DoFunction(name, args, r) && r.failed) throw new CalcException("Function failed: " + name);
        return r;
      }
      // TRUE and FALSE are recognized here only when no "(" follows, in any letter case.
      if (name.equalsIgnoreCase("TRUE")) return bool(true);
      if (name.equalsIgnoreCase("FALSE")) return bool(false);
      // Without a calculator, a field name gives an empty value.
      if (context != null) context.loadValue(name, r);
      return r;
    }
    throw new CalcException("Unexpected character: " + c);
  }

  /** The index of the parenthesis that closes the one at open, skipping quoted text. */
  private int closing(int open) throws CalcException {
    // Parentheses inside quotes are not counted, so for "f(')', 2)" the match is the final
    // character.
    int depth = 0;
    char quote = 0;
    for (int i = open; i < text.length(); i++) {
      char ch = text.charAt(i);
      if (quote != 0) {
        if (ch == quote) quote = 0;
      } else if (ch == '"' || ch == '\'') {
        quote = ch;
      } else if (ch == '(') {
        depth++;
      } else if (ch == ')' && --depth == 0) {
        return i;
      }
    }
    throw new CalcException("Missing )");
  }

  private Variable bool(boolean b) {
    Variable r = new Variable(context);
    r.Assign(b);
    return r;
  }
}
