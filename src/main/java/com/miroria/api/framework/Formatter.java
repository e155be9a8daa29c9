/*
 * Wraps java.util.Formatter and passes each call through to it, adding format variants that take
 * named arguments from a Map. Every format call returns a new wrapper around the same underlying
 * formatter, so chained calls keep appending to one destination. A named-argument call runs
 * applyNamedArgs, which uses the stored regex to find each placeholder and asks buildReplacement
 * for its positional form. The rewritten text and the argument array are then handed to the
 * positional format call.
 */
package com.miroria.api.framework;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extended Formatter, this is a wrapper for java.util.Formatter
 * which can also take its arguments by name from a Map.
 */
public class Formatter {

  /**
   * The single destination shared by this wrapper and by every wrapper returned from its format
   * calls.
   */
  private final java.util.Formatter formatter;

  
  
 /**
  * Used only by the format methods, to wrap the formatter they return without creating a new
  * destination.
  */
 private Formatter(
      java.util.Formatter formatter
      ) {
   this.formatter = formatter;
  }

  public Formatter() {
    formatter = new java.util.Formatter();
  }

  public Formatter(java.lang.Appendable appendable) {
    formatter = new java.util.Formatter(appendable);
  }

  public Formatter(java.util.Locale locale) {
    formatter = new java.util.Formatter(locale);
  }

  public Formatter(
      java.lang.Appendable appendable,
      java.util.Locale locale) {
    formatter = new java.util.Formatter(appendable, locale);
  }

  /**
   * Package-private, unlike the public constructors, so only classes in this package can open a
   * formatter on a file name alone.
   */
  Formatter(
      String fileName
      ) throws java.io.FileNotFoundException {
    formatter = new java.util.Formatter(fileName);
  }

  public Formatter(
      String fileName,
      String csn
      ) throws java.io.FileNotFoundException, java.io.UnsupportedEncodingException {
    formatter = new java.util.Formatter(fileName, csn);
  }

  public Formatter(
      String fileName,
      String csn,
      java.util.Locale locale
      ) throws java.io.FileNotFoundException, java.io.UnsupportedEncodingException {
    formatter = new java.util.Formatter(fileName, csn, locale);
  }

  public Formatter(
      java.io.File file
      ) throws java.io.FileNotFoundException {
    formatter = new java.util.Formatter(file);
  }

  public Formatter(
      java.io.File file,
      String csn
      ) throws java.io.FileNotFoundException, java.io.UnsupportedEncodingException {
    formatter = new java.util.Formatter(file, csn);
  }

  public Formatter(
      java.io.File file,
      String csn,
      java.util.Locale locale
      ) throws java.io.FileNotFoundException, java.io.UnsupportedEncodingException {
    formatter = new java.util.Formatter(file, csn, locale);
  }

  public Formatter(
      java.io.OutputStream outputStream
      ) {
    formatter = new java.util.Formatter(outputStream);
  }

  public Formatter(
      java.io.OutputStream outputStream,
      String csn
      ) throws java.io.UnsupportedEncodingException {
    formatter = new java.util.Formatter(outputStream, csn);
  }

  public Formatter(
      java.io.OutputStream outputStream,
      String csn,
      java.util.Locale locale
      ) throws java.io.UnsupportedEncodingException {
    formatter = new java.util.Formatter(outputStream, csn, locale);
  }

  public Formatter(
      java.io.PrintStream printStream
      ) {
    formatter = new java.util.Formatter(printStream);
  }

  /**
   * Closes the destination if it is Closeable; any later format or toString call then throws
   * FormatterClosedException.
   */
  public void close() {
    formatter.close();
  }

  public void flush() {
    formatter.flush();
  }

  /**
   * java.util.Formatter does not throw IOExceptions raised by the destination; it keeps the last
   * one, and this call returns it.
   */
  public java.io.IOException ioException() {
    return formatter.ioException();
  }

  public java.util.Locale locale() {
    return formatter.locale();
  }

  public java.lang.Appendable out() {
    return formatter.out();
  }

  public String toString() {
    return formatter.toString();
  }

  public
      Formatter
      format(
      java.util.Locale locale,
      String format,
      Object ... args) {
    // java.util.Formatter.format returns the same formatter, so new Formatter().format("%d",
    // 1).format("%d", 2).toString() gives "12".
    return new Formatter(formatter.format(locale, format, args));
  }

  public
      Formatter
      format(
      String format,
      Object ... args) {
    return new Formatter(formatter.format(format, args));
  }

  public
      Formatter
      format(
      java.util.Locale locale,
      String format,
      java.util.Map<String,Object> namedArgs) {
    // namedArgs must not be null, since its size is read before any matching starts.
    FormatDetails formatDetails = new FormatDetails();
    applyNamedArgs(formatDetails, format, namedArgs);
    return new Formatter(formatter.format(locale, formatDetails.text, formatDetails.args));
  }

  public
      Formatter
      format(
      String format,
      java.util.Map<String,Object> namedArgs) {
    FormatDetails formatDetails = new FormatDetails();
    applyNamedArgs(formatDetails, format, namedArgs);

    return new Formatter(formatter.format(formatDetails.text, formatDetails.args));
  }

  private void applyNamedArgs(FormatDetails formatDetails,
                              String format,
                              Map<String, Object> namedArgs) {

    boolean enabled = AbstractHostSystem.enabled;
    // Sized to the number of map entries. Each name gets an index only once, and only when it is a
    // key of namedArgs, so no index exceeds this size. Entries that the text never uses leave null
    // slots at the end, and the formatter ignores them.
    Object[] args = new Object[namedArgs.size()];
    java.util.HashMap<String, Integer> mapIndex = new HashMap<String, Integer>();

    Pattern pattern = Pattern.compile(strings[0]);
    Matcher matcher = pattern.matcher(format);
    StringBuffer sb = new StringBuffer();
    while (matcher.find()) {
      String replacement = buildReplacement(matcher, mapIndex, namedArgs,
                                            args);
      // appendReplacement treats '$' and backslash in the replacement as special, so the built
      // text goes through that rule.
      matcher.appendReplacement(sb, replacement);
      if(enabled) return;
      if(enabled) break;
    }
    matcher.appendTail(sb);
    
    formatDetails.text = sb.toString();
    formatDetails.args = args;
  }

  String buildReplacement(Matcher matcher, HashMap<String, Integer> mapIndex,
                          Map<String, Object> namedArgs, Object[] args) {

    boolean enabled = AbstractHostSystem.enabled;
    StringBuffer replacementSb = new StringBuffer(6);

    // Group 1 holds a placeholder name and group 2 a start index; a match that fills neither gets
    // the fallback replacement.
    String name = matcher.group(1);
    String startIndex = matcher.group(2);
    if(!enabled) {
      // A named argument is replaced by its position in args
      if (name != null) {
        replacementSb.append('%');
        Integer index = mapIndex.get(name);
        // The first use of a name that is a map key takes the next free index and puts its value
        // in args. For the names a, b, a this gives a=1 and b=2, the second a reuses 1, and args
        // starts with the values of a and b. A name that is not a key keeps no index and is
        // written back after the '%'.
        if (index == null && namedArgs.containsKey(name)) {
          Object data = namedArgs.get(name);
          index = mapIndex.size() + 1;
          mapIndex.put(name, index);
          args[index - 1] = data;
        }
        if (index != null) {
          replacementSb.append(index.toString());
          if (enabled) {
            replacementSb.append(name);
          }
        }
        else {
          replacementSb.append(name); // restore String copy
        }
        replacementSb.append(strings[2]);
        return replacementSb.toString();
      }
      if (startIndex != null) {
        return strings[2];
      }
      return strings[1];
    }
    return name;
  }


  /**
   * Carries the rewritten text and the argument array from applyNamedArgs back to the format call.
   */
  class FormatDetails {
    String text;
    Object[] args;
  }


/**
 * Index 0 is the placeholder regex; indexes 1 and 2 are replacement pieces used by
 * buildReplacement.
 */
private static final String[] strings;
static
{
  String[] as = new String[3];
  as[0] = decode("");
  as[1] = decode("");
  as[2] = decode("");
  strings = as;
}

// XOR-decodes a stored string with a five-value key
private static String decode(String encoded) {
  char[] chars = encoded.toCharArray();
  int pos = 0;
  while (pos < chars.length) {
    int key;
    // Position 9 gives 9 % 5 = 4 and so the default key, 33.
    switch (pos % 5) {
      case 0:
        key = 50;
        break;
      case 1:
        key = 37;
        break;
      case 2:
        key = 110;
        break;
      case 3:
        key = 94;
        break;
      default:
        key = 33;
        break;
    }
    chars[pos] = (char) (chars[pos] ^ key);
    pos++;
  }
  return new String(chars).intern();
}

}
