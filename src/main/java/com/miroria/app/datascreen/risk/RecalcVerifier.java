/*
 * An input verifier that never rejects input and recalculates the birthweight calculator's result
 * whenever focus leaves the field.
 */
package com.miroria.app.datascreen.risk;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class RecalcVerifier
  extends InputVerifier {

  final BirthweightCalculator  calculator;


  RecalcVerifier(
    final BirthweightCalculator calculator
  ) {
    super();
    this.calculator = calculator;
  }


  @Override
  public boolean verify(final JComponent component) {
    calculator.updateResult();
    return true;
  }

}
