/*
 * Checks the calculator's days field regardless of which component is verified, accepting only
 * whole values 0 to 6; a parse failure or out-of-range value is rejected without recalculating,
 * otherwise the result is recalculated.
 */
package com.miroria.app.datascreen.risk;

import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class RangeVerifier
  extends InputVerifier {

  final BirthweightCalculator  calculator;


  RangeVerifier(
    final BirthweightCalculator calculator
  ) {
    super();
    this.calculator = calculator;
  }


  @Override
  public boolean verify(final JComponent component) {
    try {
      final int days = calculator.daysField.getNumberValue().intValue();
      if ((days < 0)
        || (days > 6))
        return false;
    } catch (final ParseException pe) {
      return false;
    }
    calculator.updateResult();
    return true;
  }

}
