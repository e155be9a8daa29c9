package com.miroria.api.biochemistry;

/**
 * interface to compute probabilities based on profiles.
 */

public interface PDFCalc
{
  double getP21();
  double getP18();
  double getP13();
  double getPU();
}
