package com.miroria.api.chart;

/**
 * The coefficients of a chart's centile polynomial in the curve amount Z and the measure X:
 * a + b Z + c Z&sup2; + d X + e Z X + f Z&sup2; X + g X&sup2; + h X&sup2; Z + i X&sup3;.
 */
public class Polynomial {
  public double a;
  public double b;
  public double c;
  public double d;
  public double e;
  public double f;
  public double g;
  public double h;
  public double i;
}
