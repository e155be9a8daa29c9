/*
 * Draws one line chart of ten raised to a polynomial of x − 69, for whole x from 35 to 120, and
 * redraws it when editor values change. The constructor copies the profile's weight coefficients,
 * fills the series through refreshSeries and builds the chart around it. valueChanged later
 * overwrites single fields and calls refreshSeries again, so the chart, which listens to the
 * series, repaints. The static Biochemistry.mode is read on each call and selects which branches
 * run, and constructing a panel while AResource.verbose is set increments it.
 */
package com.miroria.api.biochemistry;

import com.miroria.api.utils.AResource;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.RectangleInsets;

///////////////////////////////////////////////////////////////////////////////
// class CurveChartPanel
// ---------------------
//! Shows the curve 10^p(x - 69) for x from 35 to 120.
///////////////////////////////////////////////////////////////////////////////
class CurveChartPanel extends ChartPanel implements ValueChangeListener
{
  /**
   * Keeps points in insertion order without sorting and rejects a repeated x value; refreshSeries
   * clears it before refilling, so each x appears once.
   */
  XYSeries series = new XYSeries("", false, false);
  /**
   * Four coefficients passed to Biochemistry.evalPolynomial; entries the profile does not supply
   * stay zero.
   */
  double[] coefficients = new double[4];

  /**
   * Written by valueChanged as the value truncated toward zero, so 2.9 becomes 2.
   */
  int scale;
  final Editor owner;

  /////////////////////////////////////////////////////////////////////////////
  // <init>
  // ------
  //! CurveChartPanel constructor
  /////////////////////////////////////////////////////////////////////////////
  CurveChartPanel(Editor editor, String title, Profile profile, Color bgColor)
  {
    // No chart exists yet; setChart attaches it once the series is filled.
    super(null);
    int mode = Biochemistry.mode;
    owner = editor;
    setBorder(BorderFactory.createEtchedBorder());

    // -- create data for chart
    XYSeriesCollection collection = new XYSeriesCollection();
    // profile.weightCoefficients may hold at most four values, otherwise arraycopy throws
    // ArrayIndexOutOfBoundsException.
    System.arraycopy(profile.weightCoefficients, 0, coefficients, 0, profile.weightCoefficients.length);
    refreshSeries();
    collection.addSeries(series);

    // -- create new chart
    JFreeChart chart = ChartFactory.createXYLineChart(title, strings[1], "", collection,
            PlotOrientation.VERTICAL, false, false, false);
    // strings[0] names the title font, and strings[1], passed just above, is the domain-axis
    // label.
    chart.setTitle(new TextTitle(title, new Font(strings[0], Font.BOLD, 14)));
    chart.setBackgroundPaint(bgColor);

    // -- set chart properties
    XYPlot plot = (XYPlot) chart.getPlot();
    plot.setBackgroundPaint(Color.white);
    plot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));
    plot.setDomainGridlinePaint(Color.darkGray);
    plot.setRangeGridlinePaint(Color.darkGray);
    plot.getRenderer().setSeriesStroke(0, new BasicStroke(1.5f));
    NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
    // The range axis fits the data instead of always reaching zero, and spans at least 1.0, so a
    // nearly flat curve is not stretched over the whole plot.
    rangeAxis.setAutoRangeIncludesZero(false);
    rangeAxis.setAutoRangeMinimumSize(1.0);

    setChart(chart);
    setPreferredSize(new Dimension(400, 300));
    if (AResource.verbose)
    {
      // Each panel built with verbose set raises the shared Biochemistry.mode, which changes the
      // branches taken by every method here and in the other chart panels that read it.
      mode++;
      Biochemistry.mode = mode;
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  // refreshSeries
  // -------------
  //! Recomputes the data series from the current coefficients.
  /////////////////////////////////////////////////////////////////////////////
  void refreshSeries()
  {
    // Read once per refresh; with a nonzero mode only the point at x = 35 is added.
    int cycle = Biochemistry.mode;
    series.clear();
    // Whole steps from 35 to 120 inclusive give 86 points; at x = 69 the polynomial is evaluated
    // at 0.
    double x = 35;
    while (x <= 120)
    {
      series.add(x, Math.pow(10, Biochemistry
              .evalPolynomial(coefficients, x - 69)));
      x += 1;
      if (cycle != 0)
      {
        break;
      }
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  // valueChanged
  // ------------
  //! Updates the parameter named by the last part of the key and redraws
  //! the curve.
  /////////////////////////////////////////////////////////////////////////////
  @Override
  public void valueChanged(String fullKey, double value)
  {
    int mode = Biochemistry.mode;
    // -- extract property name from full key
    int pos = fullKey.lastIndexOf('.');
    // Keys with no dot, or whose only dot is first, are ignored and nothing is redrawn; for "a.b"
    // pos is 1 and propName is "b".
    if (pos > 0)
    {
      String propName = fullKey.substring(pos + 1);
      // With mode zero, strings[4] sets coefficients[1], strings[3] sets coefficients[2] and
      // strings[2] sets scale; with any other mode strings[4] sets scale instead.
      boolean matches = propName.equals(strings[4]);
      // -- match property name and update data series
      if (mode == 0)
      {
        if (matches)
        {
          coefficients[1] = value;
        }
        else if (propName.equals(strings[3]))
        {
          coefficients[2] = value;
        }
        else if (propName.equals(strings[2]))
        {
          scale = (int) value;
        }
      }
      else if (matches)
      {
        scale = (int) value;
      }
      // Runs for every accepted key, even when no name matched, so the series is then rebuilt with
      // unchanged values.
      refreshSeries();
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  // decode
  // ------
  //! Decodes a string by XOR with a repeating five-value mask.
  /////////////////////////////////////////////////////////////////////////////
  private static String decode(String s)
  {
    // Each character is XORed with the mask chosen by its index mod 5, so index 5 reuses the first
    // mask; since XOR undoes itself, the same routine also produces the input form from plain
    // text.
    char[] chars = s.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      int mask;
      switch (index % 5)
      {
        case 0:
          mask = 89;
          break;
        case 1:
          mask = 63;
          break;
        case 2:
          mask = 14;
          break;
        case 3:
          mask = 60;
          break;
        default:
          mask = 26;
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
    decode(""), decode(""), decode(""), decode(""), decode("")
  };
}
