package com.miroria.api.calculator;

import java.awt.BorderLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A window in which expressions are typed and evaluated with a calculator over an empty record
 * tree; Enter shows the value.
 */
public class CalculatorWindow extends JFrame {

  private final Calculator calculator = new Calculator(null);
  private final JTextField expression = new JTextField(40);
  private final JLabel result = new JLabel(" ");

  public CalculatorWindow() {
    super("Calculator");
    setDefaultCloseOperation(EXIT_ON_CLOSE);
    getContentPane().add(expression, BorderLayout.NORTH);
    getContentPane().add(result, BorderLayout.CENTER);
    expression.addActionListener(e -> {
      Variable v = calculator.eval(expression.getText());
      result.setText(calculator.getError() ? "?" : v.toString());
    });
    pack();
  }
}
