/*
 * A DecimalFormat that, for NaN, returns the shared static nanText buffer and leaves toAppendTo
 * unchanged. Every other value is formatted normally.
 */
package com.miroria.app.audit;

import java.text.DecimalFormat;
import java.text.FieldPosition;

class NaNSafeDecimalFormat extends DecimalFormat {
  static StringBuffer nanText = new StringBuffer();

  public NaNSafeDecimalFormat(String fmt) {
    super(fmt);
  }

  @Override
  public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos) {
    return (Double.isNaN(number)) ? nanText : super.format(number, toAppendTo, pos);
  }
}
