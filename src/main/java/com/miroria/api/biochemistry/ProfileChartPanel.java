/*
 * Plots a polynomial of x − offset between a lower and an upper limit, either as its plain value
 * or as ten raised to it, and redraws when editor values change. The constructor copies the
 * profile's type, median coefficients and limits, fills the series through refreshSeries and
 * builds the chart. valueChanged overwrites one of these parameters and refreshes again, after
 * which the chart, listening to the series, repaints. Biochemistry.mode, read on each call,
 * selects which branches run, and constructing a panel with a nonzero mode toggles
 * AResource.verbose.
 */
package com.miroria.api.biochemistry;

import com.miroria.api.data.Unit;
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
// class ProfileChartPanel
// -----------------------
//! Shows a polynomial profile curve, either linear or as a power of ten.
///////////////////////////////////////////////////////////////////////////////
class ProfileChartPanel extends ChartPanel implements ValueChangeListener {

  /**
   * Keeps points in insertion order without sorting and rejects a repeated x; refreshSeries clears
   * it before refilling.
   */
  XYSeries series = new XYSeries("", false, false);
  /**
   * Coefficients 0 to 3 for Biochemistry.evalPolynomial; entries the profile does not supply stay
   * zero.
   */
  double[] coefficients = new double[4];

  /**
   * Subtracted from x before evaluation; it starts at 0 and changes only through valueChanged.
   */
  double offset;
  /**
   * start and end bound x inclusively; a start above end leaves the series empty.
   */
  double start;
  double end;
  /**
   * 0 plots the polynomial value and 1 plots ten to that power; any other value, or 0 with a
   * nonzero mode, plots y = 0 at every x.
   */
  int scale;
  final Editor owner;

  /////////////////////////////////////////////////////////////////////////////
  // <init>
  // ------
  //! Creates the chart from the given profile.
  /////////////////////////////////////////////////////////////////////////////
  ProfileChartPanel(Editor editor, String title, Unit units, Profile profile, Color bgColor) {
    super(null);
    int mode = Biochemistry.mode;
    owner = editor;
    setBorder(BorderFactory.createEtchedBorder());

    // -- create data for chart
    XYSeriesCollection collection = new XYSeriesCollection();
    scale = profile.type;
    // profile.medianCoefficients may hold at most four values, otherwise arraycopy throws
    // ArrayIndexOutOfBoundsException.
    System.arraycopy(profile.medianCoefficients, 0, coefficients, 0, profile.medianCoefficients.length);
    start = profile.lowerLimit;
    end = profile.upperLimit;
    // Comes after scale, coefficients and limits are set, since refreshSeries reads all of them.
    refreshSeries();
    collection.addSeries(series);

    // -- create new chart
    JFreeChart chart = ChartFactory.createXYLineChart(title, strings[1],
            mode == 0 && units == null ? "" : units.toString(), collection,
            PlotOrientation.VERTICAL, false, false, false);
    // With mode zero a null units gives an empty range-axis label, otherwise the text of units is
    // used; strings[1] is the domain-axis label and strings[0] the title font.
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
    rangeAxis.setAutoRangeIncludesZero(false);
    // The range axis fits the data instead of always reaching zero, and spans at least 1.0, so a
    // nearly flat curve is not stretched over the whole plot.
    rangeAxis.setAutoRangeMinimumSize(1.0);
    ((NumberAxis) plot.getDomainAxis()).setStandardTickUnits(NumberAxis.createIntegerTickUnits());

    // The domain axis set above shows ticks only at whole numbers, though points lie 0.01 apart.
    setChart(chart);
    setPreferredSize(new Dimension(460, 300));
    // With a nonzero mode each new panel flips the shared AResource.verbose, which the curve
    // panel's constructor reads.
    if (mode != 0) {
      AResource.verbose = !AResource.verbose;
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  // refreshSeries
  // -------------
  //! Recomputes the data series from the current parameters.
  /////////////////////////////////////////////////////////////////////////////
  void refreshSeries() {
    int mode = Biochemistry.mode;
    series.clear();
    // Steps of 0.01 from start while x <= end: start 0 and end 1 give about 101 points, and
    // rounding accumulated in x can drop the last one.
    double x = start;
    while (x <= end) {
      double y = 0;
      if (mode == 0 && scale == 0) {
        y = Biochemistry.evalPolynomial(coefficients, x - offset);
      } else if (scale == 1) {
        // With scale 1, a polynomial value of 2 becomes y = 100.
        y = Math.pow(10, Biochemistry.evalPolynomial(coefficients, x - offset));
      }
      series.add(x, y);
      x += 0.01;
      // With a nonzero mode only the point at x = start is added.
      if (mode != 0) {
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
  public void valueChanged(String fullKey, double value) {
    int cycle = Biochemistry.mode;
    // -- extract property name from full key
    int pos = fullKey.lastIndexOf('.');
    // Keys with no dot, or whose only dot is first, are ignored and nothing is redrawn.
    if (pos > 0) {
      String propName = fullKey.substring(pos + 1);
      // With mode zero, strings[4] sets start, strings[2] end, strings[7], [3], [6] and [8]
      // coefficients 0 to 3, and strings[5] scale; with any other mode strings[4] sets scale.
      boolean matches = propName.equals(strings[4]);
      // -- match property name and update data series
      if (cycle == 0) {
        if (matches) {
          start = value;
        } else if (propName.equals(strings[2])) {
          end = value;
        } else if (propName.equals(strings[7])) {
          coefficients[0] = value;
        } else if (propName.equals(strings[3])) {
          coefficients[1] = value;
        } else if (propName.equals(strings[6])) {
          coefficients[2] = value;
        } else if (propName.equals(strings[8])) {
          coefficients[3] = value;
        } else if (propName.equals("")) {
          offset = value;
        } else if (propName.equals(strings[5])) {
          // Truncated toward zero, so 1.7 gives 1, the power-of-ten case.
          scale = (int) value;
        }
      } else if (matches) {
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
  private static String decode(String s) {
    // Each character is XORed with the mask chosen by its index mod 5, so index 5 reuses the first
    // mask; since XOR undoes itself, the same routine also produces the input form from plain
    // text.
    char[] chars = s.toCharArray();
    for (int index = 0; index < chars.length; index++) {
      int mask;
      switch (index % 5) {
        case 0:
          mask = 47;
          break;
        case 1:
          mask = 113;
          break;
        case 2:
          mask = 46;
          break;
        case 3:
          mask = 78;
          break;
        default:
          mask = 51;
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
    decode(""), decode(""), decode(""), decode(""), decode(""),
    decode(""), decode(""), decode(""), decode("")
  };
}
