/*
 * Plots one normal density curve per analyte for a single condition and keeps each curve in step
 * with edits to its mean or standard deviation. The constructor takes each analyte's mean from
 * evaluate(condition, 16.0) and its sigma from getOffset(condition), fills a series through
 * fillGaussian and records series, mean and sigma under the analyte's code. valueChanged splits a
 * key into that code and a property name, updates the stored mean or sigma and calls fillGaussian
 * again, after which the chart, listening to the collection, repaints. The static
 * Biochemistry.mode, read on each call, selects which branches run.
 */
package com.miroria.api.biochemistry;

import com.miroria.api.data.Dictionary;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.HashMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;

///////////////////////////////////////////////////////////////////////////////
// class GaussianChartPanel
// ------------------------
//! Shows a normal distribution curve per analyte for a condition.
///////////////////////////////////////////////////////////////////////////////
class GaussianChartPanel extends ChartPanel implements ValueChangeListener {

  /**
   * Series are added in analyte order, so series index i belongs to the i-th analyte, which the
   * stroke loop below relies on.
   */
  XYSeriesCollection collection = new XYSeriesCollection();
  Condition condition;

  /**
   * The three maps share analyte codes as keys and are filled together in the constructor;
   * valueChanged looks up all three with the same code.
   */
  HashMap<String, XYSeries> seriesByName = new HashMap<String, XYSeries>();
  HashMap<String, Double> means = new HashMap<String, Double>();
  HashMap<String, Double> sigmas = new HashMap<String, Double>();
  final Editor owner;

  /////////////////////////////////////////////////////////////////////////////
  // <init>
  // ------
  //! Creates the chart with one curve per analyte.
  /////////////////////////////////////////////////////////////////////////////
  GaussianChartPanel(Editor owner, Condition condition, Color bgColor) {
    // No chart exists yet; setChart attaches it after all series are filled.
    super(null);
    int cycle = Biochemistry.mode;
    this.owner = owner;

    // -- create data for chart
    this.condition = condition;
    for (ChemicalProfile chemical : Biochemistry.getAnalytes()) {
      // Points keep insertion order and a repeated x is rejected; fillGaussian clears the series
      // first, so refills never repeat an x.
      XYSeries series = new XYSeries(Dictionary.getLabel(chemical.title), false, false);
      collection.addSeries(series);
      fillGaussian(series, chemical.evaluate(condition, 16.0), chemical.getOffset(condition));

      // -- add series to lookup table
      seriesByName.put(chemical.code, series);
      means.put(chemical.code, chemical.evaluate(condition, 16.0));
      sigmas.put(chemical.code, chemical.getOffset(condition));
      // With a nonzero mode only the first analyte gets a curve and map entries.
      if (cycle != 0) break;
    }

    // -- create new chart
    JFreeChart chart = ChartFactory.createXYLineChart(condition.name(), strings[2], "",
            collection, PlotOrientation.VERTICAL, true, false, false);
    // The legend flag passed above is true, so each analyte's label is listed; strings[2] is the
    // domain-axis label.
    chart.setBackgroundPaint(bgColor);

    // -- set chart properties
    XYPlot plot = (XYPlot) chart.getPlot();
    plot.setBackgroundPaint(Color.lightGray);
    plot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));
    plot.setDomainGridlinePaint(Color.white);
    plot.setRangeGridlinePaint(Color.white);
    // Gives each series a 1.5-unit stroke by index; with a nonzero mode the loop ends before
    // setting any.
    int index = 0;
    while (index < Biochemistry.getAnalytes().size()) {
      if (cycle != 0) {
        break;
      }
      plot.getRenderer().setSeriesStroke(index, new BasicStroke(1.5f));
      index++;
    }

    // -- hide vertical axis
    ((NumberAxis) (plot.getRangeAxis())).setVisible(false);
    chart.setAntiAlias(true);

    setChart(chart);
  }

  /////////////////////////////////////////////////////////////////////////////
  // fillGaussian
  // ------------
  //! Fills the specified data series with a gaussian curve.
  /////////////////////////////////////////////////////////////////////////////
  void fillGaussian(XYSeries series, double mu, double inSigma) {
    int cycle = Biochemistry.mode;
    series.clear();
    // x runs from -1.0 in steps of 0.01 while below 1.0, about 200 points; rounding accumulated in
    // x may add or drop one point at the end.
    double x = -1.0;
    while (x < 1.0) {
      double z = (x - mu) / inSigma;
      // Normal density exp(-z²/2) / (sqrt(2π)·sigma): with mu 0 and sigma 0.5, x = 0 gives 0.798
      // and x = 0.5 gives z = 1 and 0.484. A zero sigma makes every y NaN.
      double g = 1.0 / (Math.sqrt(2.0 * Math.PI) * inSigma) * Math.exp(-0.5 * z * z);
      series.add(x, g);
      x += 0.01;
      // With a nonzero mode only the point at x = -1.0 is added.
      if (cycle != 0) {
        break;
      }
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  // valueChanged
  // ------------
  //! Updates the curve of the analyte whose mean or standard deviation
  //! changed.
  /////////////////////////////////////////////////////////////////////////////
  @Override
  public void valueChanged(String fullKey, double value) {
    int cycle = Biochemistry.mode;
    // -- extract parent key and property name from full key
    int pos = fullKey.indexOf('.');
    String parentKey = fullKey.substring(0, pos);
    String propName = fullKey.substring(pos + 1);

    boolean matches = propName.equals(strings[0]);
    // With mode zero, strings[0] updates the mean and strings[1] the sigma; with any other mode
    // strings[0] updates the sigma.
    if (cycle == 0) {
      // -- if the mean changed
      if (matches) {
        means.put(parentKey, value);
        fillGaussian(seriesByName.get(parentKey), means.get(parentKey), sigmas.get(parentKey));
        // Returning here keeps the curve from being refilled a second time below.
        return; // >------------------------------------------------------------------------>
      }
      matches = propName.equals(strings[1]);
    }

    // -- if the standard deviation changed
    if (matches) {
      sigmas.put(parentKey, value);
    }
    // Runs even when no name matched, redrawing with the stored values. parentKey must be a code
    // stored by the constructor, or the map lookups return null and unboxing them throws
    // NullPointerException.
    fillGaussian(seriesByName.get(parentKey), means.get(parentKey), sigmas.get(parentKey));
  }

  /////////////////////////////////////////////////////////////////////////////
  // decode
  // ------
  //! Decodes a string by XOR with a repeating five-value mask.
  /////////////////////////////////////////////////////////////////////////////
  private static String decode(String s) {
    char[] chars = s.toCharArray();
    // Each character is XORed with the mask chosen by its index mod 5, so index 5 reuses the first
    // mask; since XOR undoes itself, the same routine also produces the input form from plain
    // text.
    for (int index = 0; index < chars.length; index++) {
      int mask;
      switch (index % 5) {
        case 0:
          mask = 122;
          break;
        case 1:
          mask = 34;
          break;
        case 2:
          mask = 41;
          break;
        case 3:
          mask = 86;
          break;
        default:
          mask = 11;
          break;
      }
      chars[index] ^= mask;
    }
    // Interning gives one shared instance for each distinct result.
    return new String(chars).intern();
  }

  /////////////////////////////////////////////////////////////////////////////
  // decoded Strings
  /////////////////////////////////////////////////////////////////////////////
  private static final String[] strings = {
    decode(""), decode(""), decode("")
  };
}
