/*
 * Loads chart definitions that a ChartSource keeps as XML text in a database, parses them into
 * Chart objects and keeps them in a static cache keyed by lowercased name. getChart resolves a
 * procedure name in two ways: through a lazily loaded map of conditional chart lists, which a
 * Calculator evaluates, or directly through findChart, which checks the cache before it fetches
 * and parses. parseChart passes each child element to readCurve, readTerm, readPolynomial or
 * readSegments, then marks the chart invalid when its type lacks the data it needs. getY gives a
 * curve value for an X by one of several methods: table interpolation, power terms, a two-variable
 * polynomial or calculator expressions. getX inverts getY by stepping across the X range, and
 * Delta expresses an observed value as a step relative to the curves. All instances share the
 * cache, the condition map, the document reader and deltaAdjusted; clearCache must run before
 * charts are read if readCurve is to see the current delta flag.
 */
package com.miroria.api.chart;

import com.miroria.api.calculator.Calculator;
import com.miroria.api.calculator.Variable;
import com.miroria.api.chart.resource.Resource;
import com.miroria.api.chart.source.SQLSource;
import com.miroria.api.data.Text;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.DocumentReader;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.Lang;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements Cloneable so that dup can use Object.clone, which makes a shallow copy: the copy
 * shares the curve, segment, term and polynomial objects with the original.
 */
public class Chart implements Cloneable {
  public String name = ""; // procedure name
  public String type = "";
  public int titleId; // identifier to look up the chart title
  public int precision;
  public int order;
  public float xMin; // range of X values
  public float xMax;
  /**
   * When the attribute is zero, parseChart derives it as width / 2, so a width of 10 gives 5.
   */
  public float halfWidth;
  public float offsetX;
  public float width;
  public float minY; //  range of Y values
  public float maxY;
  public float labelX;
  public float labelY;
  public float labelSize;
  public float labelOffset;
  public float lineWidth;
  public String xLabel = "";
  public String reference = "";
  public String titleKey;
  public String xUnit;
  public String yUnit;
  public String xFormat;
  public String yFormat;
  protected int id;
  /**
   * Created by the first readCurve call. It stays null when the XML has no curve elements, which
   * parseChart treats as invalid for every type but one.
   */
  protected ArrayList<Record> curves;
  /**
   * The scans in getY and Delta walk these samples in list order and stop at the first sample
   * whose xValue exceeds X, so interpolation relies on the rows appearing in ascending X order.
   */
  protected ArrayList<DataSample> segments;
  /**
   * Terms are kept in document order. getY and Delta use only the one-term and three-term layouts
   * and return NaN for any other count.
   */
  protected ArrayList<ChartSettings> terms;
  protected Polynomial polynomial;
  protected boolean hidden;
  protected boolean valid;
  protected boolean conditional; // selected from a condition list
  /**
   * Reset at the start of each getY call and set only when a calculator expression fails, so
   * isGetError reports on the latest call only.
   */
  protected boolean error; // error during getY()
  protected String lastError = ""; // message from the most recent error
  /**
   * Set by readCurve. It is 2.0 when deltas are not adjusted; otherwise it is the largest absolute
   * curve amount read so far, starting from 0.
   */
  protected double rangeSD; // range used for delta adjustments
  /**
   * Keyed by the lowercased chart name. Only charts that parsed to a non-null object are stored,
   * including ones marked invalid.
   */
  protected static HashMap<String, Chart> cache; // all of the charts processed so far

  /**
   * Null until the first getChart call runs loadConditions. After that it is never null, even when
   * the source returned no conditions.
   */
  protected static HashMap<String, ArrayList<LabelPair>> conditionMap; // conditional charts per procedure name
  /**
   * Stays false until clearCache reads it from the properties. Charts parsed before that call were
   * given a rangeSD of 2.0.
   */
  protected static boolean deltaAdjusted;
  /**
   * Created lazily by parseChart or loadConditions, then reused for every later parse.
   */
  protected static DocumentReader documentReader;
  private static ChartSource source; // to read charts from the database
  private static AResource resource; // to convert messages
  public static boolean toggled;
  private static final String[] strings;

  static {
    // Each entry is decoded once, in array order, so the position in strings matches the position
    // here.
    String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", ""};
    strings = new String[encoded.length];
    for (int index = 0; index < encoded.length; ++index) {
      strings[index] = decode(encoded[index]);
    }
    // The cache and source are ready at class load. The condition map is built later, on demand.
    cache = new HashMap<String, Chart>();
    source = new SQLSource();
  }

  /** Reverse the XOR encoding of a stored string */
  private static String decode(final String text) {
    // XORs each character with one of five fixed keys chosen by its position modulo 5. XOR with
    // the same key is its own inverse, so the same routine both encodes and decodes.
    char[] chars = text.toCharArray();
    for (int index = 0; index < chars.length; ++index) {
      int key;
      switch (index % 5) {
        case 0:
          key = 92;
          break;
        case 1:
          key = 122;
          break;
        case 2:
          key = 107;
          break;
        case 3:
          key = 48;
          break;
        default:
          key = 41;
          break;
      }
      chars[index] = (char) (chars[index] ^ key);
    }
    // The result is interned, so equal decoded strings share one instance.
    return new String(chars).intern();
  }

  /** Construct a new chart with this name */
  private Chart(final String txt) {
    name = txt;
  }

  public String getName() {
    return name;
  }

  /** Get the chart for the given procedure name. If the procedure has a list of
   * conditional charts, the calculator selects the first chart whose condition is true. */
  public static Chart getChart(String name, final Calculator calc) {
    // Returns null whenever there is no database connection, even when the chart is already
    // cached.
    if (name == null || AGlobal.getConnection() == null) {
      return null;
    }
    // read the condition lists, if necessary
    if (conditionMap == null) {
      loadConditions();
    }
    // Lowercased so that lookups match the lowercased keys of conditionMap and cache.
    name = name.toLowerCase(Locale.ENGLISH);
    // fetch a list of a condition names and charts
    ArrayList<LabelPair> labels = conditionMap.get(name);
    if (labels != null) {
      // A chart stored under the procedure name itself that is flagged hidden is returned ahead of
      // its condition list.
      Chart chart = findChart(name);
      if (chart != null && chart.hidden) {
        return chart;
      }
      // search the list of labels
      for (LabelPair label : labels) {
        // the condition could be unspecified
        if (label.first != null) {
          if (calc == null) {
            continue;
          }
          Variable i = calc.eval(label.first);
          if (i.isTrue()) {
            chart = findChart(label.second);
            if (chart != null) {
              // The flag is set on the cached shared instance, so it stays true for later callers
              // of that chart.
              chart.conditional = true;
              return chart;
            }
          }
          continue;
        }
        // final chart, with unspecified condition
        Chart last = findChart(label.second);
        if (last != null) {
          last.conditional = true;
        }
        return last;
      }
      // Reached when every condition is false and the list has no unconditional entry.
      return null;
    } else {
      // fetch a chart w/o condition
      return findChart(name);
    }
  }

  /** Return the chart for the given identifier */
  public static Chart getChart(final int id) {
    // Charts fetched by id are neither cached nor renamed, so their name stays empty.
    String txt = source.getChartById(id);
    if (txt == null) {
      return null;
    }
    // parse the XML text for the chart attributes
    return parseChart(txt);
  }

  /** Fetch the chart specified by the text name (case independent). It does a cache
   * lookup, and then fetches the XML chart from the database. */
  protected static Chart findChart(final String txt0) {
    String name = txt0.toLowerCase(Locale.ENGLISH);
    Chart chart = cache.get(name); // search previous reads
    if (chart == null) {
      // fetch the XML text from the database
      String txt = source.getChartByName(name);
      if (txt != null) {
        chart = parseChart(txt); // convert the XML text into a chart
        if (chart != null) {
          chart.name = name;
        }
      }
      // Only found charts are cached, so a name the database lacks is queried again on every
      // request.
      if (chart != null) {
        cache.put(name.toLowerCase(Locale.ENGLISH), chart);
      }
    }
    return chart;
  }

  /** Parse the XML to extract the chart attributes */
  protected static Chart parseChart(final String txt) {
    if (documentReader == null) {
      documentReader = new DocumentReader(strings[3], false);
    }
    Document xdoc = null;
    try {
      // When the encoding is unsupported, the stack trace is printed, xdoc stays null and the
      // method returns null.
      xdoc = documentReader.readDocument(new ByteArrayInputStream(txt.getBytes(strings[25])));
    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    if (xdoc == null) {
      return null;
    }
    Element elem = xdoc.getDocumentElement(); // get the toplevel node
    elem.normalize();
    // Only one root tag is accepted; any other document gives null instead of an invalid chart.
    if (!elem.getTagName().equals(strings[1])) {
      return null;
    }
    final Chart chart = new Chart("");
    // Starts valid and is cleared by a failing child reader or by the type checks below.
    chart.valid = true;

    // get the attributes of the chart item
    final AttributeMap map = new AttributeMap(elem.getAttributes());
    chart.id = map.getInt(strings[35]);
    chart.type = map.getString(strings[15]);
    chart.titleId = map.getInt(strings[31]);
    chart.precision = map.getInt(strings[9]);
    chart.order = map.getInt(strings[33]);
    chart.xMin = map.getFloat(strings[8]); // range of X values
    chart.xMax = map.getFloat(strings[29]);
    chart.halfWidth = map.getFloat(strings[7]);
    chart.offsetX = map.getFloat(strings[16]);
    chart.width = map.getFloat(strings[22]);
    if (chart.halfWidth == 0.0F) {
      chart.halfWidth = chart.width / 2.0F;
    }
    chart.minY = map.getFloat(strings[17]); //  range of Y values
    chart.maxY = map.getFloat(strings[36]);
    chart.labelX = map.getFloat(strings[24]);
    chart.labelY = map.getFloat(strings[13]);
    chart.labelSize = map.getFloat(strings[12]);
    chart.labelOffset = map.getFloat(strings[26]);
    chart.lineWidth = map.getFloat(strings[11]);
    chart.xLabel = map.getString(strings[18]);
    chart.reference = map.getString(strings[32]);
    chart.titleKey = map.getString(strings[39]);
    chart.xUnit = map.getString(strings[19]);
    chart.yUnit = map.getString(strings[27]);
    chart.xFormat = map.getString(strings[6]);
    chart.yFormat = map.getString(strings[5]);
    chart.hidden = map.getBoolean(strings[21]);

    // read the child nodes, depending on the type
    final NodeList items = elem.getChildNodes();
    // Children with no recognised name, such as whitespace text nodes, leave result true and are
    // skipped.
    for (int c = 0; c < items.getLength(); ++c) {
      final Node item = items.item(c);
      final String nodeName = item.getNodeName();
      boolean result = true;
      if (nodeName.equals(strings[38])) {
        result = chart.readCurve(item);
      } else if (nodeName.equals(strings[30])) {
        result = chart.readTerm(item);
      } else if (nodeName.equals(strings[20])) {
        result = chart.readPolynomial(item);
      } else if (nodeName.equals(strings[28])) {
        result = chart.readSegments(item);
      }
      // if one part fails, the chart is invalid
      if (!result) {
        chart.valid = false;
        break;
      }
    }
    // check that the data needed by the chart type is present
    if (chart.curves == null && !chart.type.equals(strings[10])) {
      chart.valid = false;
    }
    if (chart.type.equals(strings[14]) && chart.terms == null) {
      chart.valid = false;
    }
    if (chart.type.equals(strings[37]) && chart.polynomial == null) {
      chart.valid = false;
    }
    if (chart.type.equals(strings[34]) && chart.segments == null) {
      chart.valid = false;
    }
    if (chart.type.equals(strings[23]) && chart.segments == null) {
      chart.valid = false;
    }
    return chart;
  }

  public String getTitle() {
    return Text.get(titleId);
  }

  /** Return a short text reference to the chart */
  public String getReference() {
    return reference;
  }

  public boolean isValid() {
    return valid;
  }

  public boolean isConditional() {
    return conditional;
  }

  /** Get a message describing the last error arising from use of this chart */
  public String getLastError() {
    return lastError;
  }

  public boolean isGetError() {
    return error;
  }

  protected void setLastError(final String err) {
    try {
      // Treats err as a resource key. If the lookup throws for any reason, the exception is
      // reported and the raw key is kept as the message.
      lastError = getResource().getString(err);
    }
    catch (Exception ee) {
      ErrorReport.process(ee);
      lastError = err;
    }
  }

  static AResource getResource() {
    // The bundle is loaded again for the current locale whenever Lang says the held resource needs
    // loading.
    if (Lang.resourceRequiresLoading(resource)) {
      resource = (AResource) ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
    }
    return resource;
  }

  public Chart dup() {
    try {
      // A failed clone yields null instead of an exception.
      return (Chart) super.clone();
    }
    catch (Exception ee) {
      return null;
    }
  }

  /** Clear all of the cached chart data, then read the "adjust delta" flag */
  public static void clearCache() {
    cache.clear();
    // Only the value 1 turns adjustment on; the default 0 or any other value turns it off. Charts
    // already cached keep the rangeSD they were parsed with.
    final int value = AProperties.getInt(strings[4], 0);
    deltaAdjusted = value == 1;
  }

  /** Return the approximate SD step from subject to reference, for the given X and Y values */
  public double Delta(final double Yobs, final double SD, final Calculator calc) {
    if (!valid) {
      return Double.NaN;
    }
    if (Yobs < xMin || Yobs > xMax) {
      return Double.NaN;
    }
    if (type.equals(strings[23])) {
      if (segments == null) {
        return Double.NaN;
      }
      DataSample last = segments.get(0);
      if (Yobs < last.xValue) {
        return Double.NaN;
      }
      // scan the table up to the nearest X value
      for (DataSample sample : segments) {
        // At an exact X match, the distance from the centre column is divided by the gap to the
        // lower column when below it and to the upper column when above it. With yValues {10, 8,
        // 13}, SD 9 gives (9−10)/(10−8) = −0.5 and SD 16 gives (16−10)/(13−10) = 2.
        if (Yobs == sample.xValue) {
          // found exact value
          if (SD < sample.yValues[0]) {
            return (SD - sample.yValues[0]) / (sample.yValues[0] - sample.yValues[1]);
          }
          return (SD - sample.yValues[0]) / (sample.yValues[2] - sample.yValues[0]);
        }
        if (Yobs >= sample.xValue) {
          last = sample;
          continue;
        }
        // Linear interpolation of the centre column at Yobs. With samples x=0 (y0=10) and x=2
        // (y0=14), Yobs 1 gives Ylow 12; the lower or upper column is interpolated the same way to
        // get the spread.
        double Ylow = last.yValues[0] + (Yobs - last.xValue) * (sample.yValues[0] - last.yValues[0]) / (sample.xValue - last.xValue);
        double delta;
        if (SD < Ylow) {
          delta = Ylow - (last.yValues[1] + (Yobs - last.xValue) * (sample.yValues[1] - last.yValues[1]) / (sample.xValue - last.xValue));
        } else {
          delta = (last.yValues[2] + (Yobs - last.xValue) * (sample.yValues[2] - last.yValues[2]) / (sample.xValue - last.xValue)) - Ylow;
        }
        return (SD - Ylow) / delta;
      }
      // Yobs lies beyond the last sample.
      return Double.NaN;
    }

    if (type.equals(strings[14])) {
      // This type needs a second curve with a non-zero amount, the same condition canDelta tests.
      if (curves.get(1).amount == 0.0) {
        return Double.NaN;
      }
      if (terms == null) {
        return Double.NaN;
      }
      ChartSettings term = terms.get(0);
      double Y = SD;

      // apply the footer conversion to the Y value
      if (term.footer != null) {
        if (term.footer.equals(strings[59]) && term.width != 0.0) {
          Y = Math.pow(Y, term.width);
        } else if (term.footer.equals(strings[60]) && term.height != 0.0) {
          double arg = term.width + Y * term.height;
          if (arg < 0.0) {
            return Double.NaN;
          }
          Y = Math.log(arg) / Math.log(10.0);
        } else if (term.footer.equals(strings[57]) && term.height != 0.0) {
          double arg = term.width + Y * term.height;
          if (arg < 0.0) {
            return Double.NaN;
          }
          Y = Math.log(arg);
        } else if (term.footer.equals(strings[58])) {
          Y = Math.sqrt(Y);
        } else if (term.footer.equals(strings[61])) {
          // Cube root taken as exp(log(Y)/3); a negative Y gives NaN.
          Y = Math.exp(Math.log(Y) / 3.0);
        }
      }
      int count = terms.size();

      if (count == 1) {
        double Y1 = 0.0;
        // compute Y-value contribution for the curve
        if (term.text == null) {
          double C = 1.0;
          for (int c = 0; c < term.values.length; ++c) {
            Y1 += term.values[c] * C;
            C = C * Yobs;
          }
        } else {
          if (calc == null) {
            return Double.NaN;
          }
          if (Double.isNaN(Yobs)) {
            return Double.NaN;
          }
          Variable val = calc.eval(substituteVariable(term.text, Yobs));
          if (val == null) {
            return Double.NaN;
          }
          Y1 = val.toDouble();
        }
        // The spread starts at minimum and adds the x, x² and x³ terms and Yobs/scale, leaving out
        // zero coefficients. Y 10, Y1 7 and Q 1.5 give a delta of 2.
        double Q = term.minimum;
        if (term.title == null) {
          if (term.maximum != 0.0) {
            Q += term.maximum * Yobs;
          }
          if (term.interval != 0.0) {
            Q += term.interval * Yobs * Yobs;
          }
          if (term.offset != 0.0) {
            Q += term.offset * Yobs * Yobs * Yobs;
          }
          if (term.scale != 0.0) {
            Q += Yobs / term.scale;
          }
          return (Y - Y1) / Q;
        }
        // When the title expression is present, the calculator supplies the spread instead of the
        // coefficients.
        if (calc == null) {
          return Double.NaN;
        }
        Variable val = calc.eval(substituteVariable(term.title, Yobs));
        if (val == null) {
          return Double.NaN;
        }
        Q = val.toDouble();
        return (Y - Y1) / Q;
      }

      // Three quartics, each built from the five coefficients of its term: the first gives the
      // centre, the second the lower curve and the third the upper curve. Above the centre the
      // result is scaled by the upper gap, otherwise by the lower gap.
      if (count == 3) {
        // evaluate three equations, each of which describes a curve
        double Y1 = 0;
        double Y2 = 0;
        double Y3 = 0;
        double C = 1.0;
        for (int c = 0; c < 5; ++c) {
          Y1 += terms.get(0).values[c] * C;
          Y2 += terms.get(1).values[c] * C;
          Y3 += terms.get(2).values[c] * C;
          C = C * Yobs;
        }
        if (Y > Y1) {
          return (Y - Y1) / (Y3 - Y1);
        }
        return (Y - Y1) / (Y1 - Y2);
      }
      return Double.NaN;
    }

    // ==================== SOLVE POLYNOMIAL =================================
    if (!type.equals(strings[37])) {
      return Double.NaN;
    }
    if (polynomial == null) {
      return Double.NaN;
    }
    // Value of the first curve at Yobs. A match within 0.00001 counts as a zero step.
    double Y1 = getY(Yobs, 0);
    if (Math.abs(Y1 - SD) < 0.00001) {
      return 0.0;
    }
    // quadratic in the delta: A * D^2 + b0 * D + X0 = 0
    double A = polynomial.c + polynomial.f * Yobs;
    final double b0 = polynomial.b + polynomial.e * Yobs + polynomial.h * Yobs * Yobs;
    final double X0 = polynomial.a + polynomial.d * Yobs + polynomial.g * Yobs * Yobs + polynomial.i * Yobs * Yobs * Yobs - SD;
    // handle the linear case
    if (A == 0.0) {
      if (b0 == 0.0) {
        return Double.NaN;
      }
      // Linear case: b0 = 2 and X0 = −4 give D = 2.
      return -X0 / b0;
    }
    // use the quadratic formula
    double Q = b0 * b0 - 4.0 * A * X0;
    // A negative discriminant is clamped to zero, which leaves the single root −b0/(2A).
    if (Q < 0.0) {
      Q = 0.0;
    } else {
      Q = Math.sqrt(Q);
    }
    double Y2 = (-b0 + Q) / (2.0 * A);
    double Y3 = (-b0 - Q) / (2.0 * A);
    // both roots on the same side of zero: take the one nearest to zero
    if ((Y2 < 0.0 && Y3 < 0.0) || (Y2 > 0.0 && Y3 > 0.0)) {
      return Math.abs(Y2) < Math.abs(Y3) ? Y2 : Y3;
    }
    // When the roots differ in sign, the root on the same side as SD's position relative to the
    // first curve is chosen.
    if (SD > Y1) {
      return Y2 >= 0.0 ? Y2 : Y3;
    }
    return Y2 <= 0.0 ? Y2 : Y3;
  }

  public double adjustDelta(final double delta) {
    // With adjustment on, the delta is rescaled so that rangeSD maps to 2: rangeSD 3 and delta 1.5
    // give 1.0.
    return !deltaAdjusted ? delta : delta * 2.0 / rangeSD;
  }

  public double getRangeSD() {
    return rangeSD;
  }

  /** Return true if the chart is capable of computing delta */
  public boolean canDelta() {
    if (!valid) {
      return false;
    }
    if (type.equals(strings[23])) {
      return segments != null;
    }
    if (type.equals(strings[14])) {
      if (curves.size() > 1) {
        return curves.get(1).amount != 0.0 && terms != null;
      }
      return false;
    }
    if (type.equals(strings[37])) {
      return polynomial != null;
    }
    return false;
  }

  /** Return the number of curves that can be evaluated in this chart */
  public int getCurveCount() {
    if (!valid) {
      return 0;
    }
    if (curves == null) {
      return 0;
    }
    return curves.size();
  }

  /** Return a Y value, given an X value and a curve index */
  public double getY(final double X, final int index) {
    return getY(X, index, null);
  }

  /** Return a Y value, given an X value and a curve index. Charts with equations need a
   * calculator, otherwise the value can't be calculated */
  public double getY(final double X, final int index, final Calculator calc) {
    error = false;
    if (!valid) {
      return Double.NaN;
    }
    if (X < xMin || X > xMax) {
      return Double.NaN;
    }
    if (curves == null) {
      return Double.NaN;
    }
    if (index >= curves.size()) {
      return Double.NaN;
    }

    final Record curve;
    // The two expression-based types need a calculator; the other types work without one.
    if (type.equals(strings[62]) || type.equals(strings[64])) {
      if (calc == null) {
        return Double.NaN;
      }
      curve = curves.get(index);
    } else {
      curve = curves.get(index);
    }

    if (type.equals(strings[23])) {
      if (segments == null) {
        return Double.NaN;
      }
      DataSample last = segments.get(0);
      if (X < last.xValue) {
        return Double.NaN;
      }
      // scan the table up to the nearest X value
      for (DataSample sample : segments) {
        if (X == sample.xValue) {
          // Amount 0 returns the centre column. A negative amount moves toward the lower column
          // and a positive one toward the upper: with {10, 8, 13}, amount −1 gives 10 +
          // (10−8)·(−1) = 8 and amount 0.5 gives 10 + 3·0.5 = 11.5.
          if (curve.amount == 0.0) {
            return sample.yValues[0];
          }
          if (curve.amount < 0.0) {
            return sample.yValues[0] + (sample.yValues[0] - sample.yValues[1]) * curve.amount;
          }
          return sample.yValues[0] + (sample.yValues[2] - sample.yValues[0]) * curve.amount;
        }
        if (X >= sample.xValue) {
          last = sample;
          continue;
        }
        // interpolate between the last and current samples
        if (curve.amount == 0.0) {
          return last.yValues[0] + (X - last.xValue) * (sample.yValues[0] - last.yValues[0]) / (sample.xValue - last.xValue);
        }
        if (curve.amount > 0.0) {
          return last.yValues[0] + curve.amount * (last.yValues[2] - last.yValues[0]) +
                  (X - last.xValue) * (sample.yValues[0] + curve.amount * (sample.yValues[2] - sample.yValues[0]) -
                          (last.yValues[0] + curve.amount * (last.yValues[2] - last.yValues[0]))) / (sample.xValue - last.xValue);
        }
        return (last.yValues[0] - curve.amount * (last.yValues[1] - last.yValues[0])) +
                (X - last.xValue) * (sample.yValues[0] - curve.amount * (sample.yValues[1] - sample.yValues[0]) -
                        (last.yValues[0] - curve.amount * (last.yValues[1] - last.yValues[0]))) / (sample.xValue - last.xValue);
      }
      return Double.NaN;
    }

    // In this table each sample holds one column per curve, so the curve index selects the column
    // directly.
    if (type.equals(strings[34])) {
      if (segments == null) {
        return Double.NaN;
      }
      DataSample last = segments.get(0);
      if (X < last.xValue) {
        return Double.NaN;
      }
      // each sample holds one Y value per curve
      for (DataSample sample : segments) {
        if (X == sample.xValue) {
          return sample.yValues[index];
        }
        if (X >= sample.xValue) {
          last = sample;
          continue;
        }
        return last.yValues[index] + (X - last.xValue) * (sample.yValues[index] - last.yValues[index]) / (sample.xValue - last.xValue);
      }
      return Double.NaN;
    }

    if (type.equals(strings[14]) && terms != null) {
      final ChartSettings term = terms.get(0);
      int count = terms.size();
      if (count == 1) {
        double Y1 = 0;
        // if the text field contains data, an equation parsing function must be provided
        if (term.text == null) {
          double C = 1.0;
          for (int c = 0; c < term.values.length; ++c) {
            Y1 += term.values[c] * C;
            C = C * X;
          }
        } else {
          if (calc == null) {
            return Double.NaN;
          }
          Variable var1 = calc.eval(substituteVariable(term.text, X));
          if (var1 == null) {
            return Double.NaN;
          }
          Y1 = var1.toDouble();
        }
        // A non-zero amount adds that many spreads. The spread is minimum plus the maximum,
        // interval and offset terms in X, X² and X³, plus scale divided by X, or else the
        // calculator's value of the title expression.
        if (curve.amount != 0.0) {
          if (term.title == null) {
            double Q = term.minimum;
            if (term.maximum != 0.0) {
              Q += term.maximum * X;
            }
            if (term.interval != 0.0) {
              Q += term.interval * X * X;
            }
            if (term.offset != 0.0) {
              Q += term.offset * X * X * X;
            }
            if (term.scale != 0.0) {
              Q += term.scale / X;
            }
            Y1 += Q * curve.amount;
          } else {
            if (calc == null) {
              return Double.NaN;
            }
            Variable var2 = calc.eval(substituteVariable(term.title, X));
            if (var2 == null) {
              return Double.NaN;
            }
            Y1 += var2.toDouble() * curve.amount;
          }
        }
        // convert back through the footer function
        if (term.footer == null) {
          return Y1;
        }
        if (term.footer.equals(strings[59]) && term.width != 0.0) {
          return Math.pow(Y1, 1.0 / term.width);
        }
        if (term.footer.equals(strings[60]) && term.height != 0.0) {
          return (Math.pow(10.0, Y1) - term.width) / term.height;
        }
        if (term.footer.equals(strings[57]) && term.height != 0.0) {
          return (Math.exp(Y1) - term.width) / term.height;
        }
        if (term.footer.equals(strings[58])) {
          return Y1 * Y1;
        }
        if (term.footer.equals(strings[61])) {
          Y1 = Y1 * Y1 * Y1;
        }
        return Y1;
      }

      if (count == 3) {
        // evaluate three equations, each of which describes a curve
        double Y1 = 0;
        double Y2 = 0;
        double Y3 = 0;
        double C = 1.0;
        for (int c = 0; c < 5; ++c) {
          Y1 += terms.get(0).values[c] * C;
          Y2 += terms.get(1).values[c] * C;
          Y3 += terms.get(2).values[c] * C;
          C = C * X;
        }
        // convert back through the footer function
        if (term.footer != null) {
          if (term.footer.equals(strings[59]) && term.width != 0.0) {
            Y1 = Math.pow(Y1, 1.0 / term.width);
            Y2 = Math.pow(Y2, 1.0 / term.width);
            Y3 = Math.pow(Y3, 1.0 / term.width);
          } else if (term.footer.equals(strings[60]) && term.height != 0.0) {
            Y1 = (Math.pow(10.0, Y1) - term.width) / term.height;
            Y2 = (Math.pow(10.0, Y2) - term.width) / term.height;
            Y3 = (Math.pow(10.0, Y3) - term.width) / term.height;
          } else if (term.footer.equals(strings[57]) && term.height != 0.0) {
            Y1 = (Math.exp(Y1) - term.width) / term.height;
            Y2 = (Math.exp(Y2) - term.width) / term.height;
            Y3 = (Math.exp(Y3) - term.width) / term.height;
          } else if (term.footer.equals(strings[58])) {
            Y1 *= Y1;
            Y2 *= Y2;
            Y3 *= Y3;
          } else if (term.footer.equals(strings[61])) {
            Y1 = Y1 * Y1 * Y1;
            Y2 = Y2 * Y2 * Y2;
            Y3 = Y3 * Y3 * Y3;
          }
        }
        // Amount 0 on curve 0 gives the centre. Otherwise the value is interpolated toward the
        // upper or lower curve: Y1 10, Y3 14 and amount 0.5 give 12. With amount 0, curves 1 and 2
        // return the lower and upper curves themselves.
        if (curve.amount == 0.0 && index == 0) {
          return Y1;
        }
        if (curve.amount > 0.0) {
          return Y1 + (Y3 - Y1) * curve.amount;
        }
        if (curve.amount < 0.0) {
          return Y1 + (Y1 - Y2) * curve.amount;
        }
        if (index == 1) {
          return Y2;
        }
        if (index == 2) {
          return Y3;
        }
        return Double.NaN;
      }
    }

    if (type.equals(strings[37]) && polynomial != null) {
      // The two-variable polynomial in X and the curve amount z: a + b·z + c·z² + (d + e·z +
      // f·z²)·X + (g + h·z)·X² + i·X³.
      return polynomial.a + polynomial.b * curve.amount + polynomial.c * curve.amount * curve.amount +
              polynomial.d * X + polynomial.e * curve.amount * X + polynomial.f * curve.amount * curve.amount * X +
              polynomial.g * X * X + polynomial.h * X * X * curve.amount + polynomial.i * X * X * X;
    }

    // The centre column is interpolated as above and then scaled by the curve amount.
    if (type.equals(strings[63])) {
      if (segments == null) {
        return Double.NaN;
      }
      DataSample last = segments.get(0);
      if (X < last.xValue) {
        return Double.NaN;
      }
      // scan the table up to the nearest X value
      for (DataSample sample : segments) {
        if (X == sample.xValue) {
          return sample.yValues[0] * curve.amount;
        }
        if (X >= sample.xValue) {
          last = sample;
          continue;
        }
        final double Y1 = last.yValues[0] + (X - last.xValue) * (sample.yValues[0] - last.yValues[0]) / (sample.xValue - last.xValue);
        return Y1 * curve.amount;
      }
      return Double.NaN;
    }

    // Only the two expression types with a calculator get past this point. Each '$' in the curve's
    // note is replaced by X before evaluation.
    if (!type.equals(strings[62]) && (!type.equals(strings[64]) || calc == null)) {
      return Double.NaN;
    }
    if (curve.note != null && curve.note.length() != 0) {
      final Variable var = calc.eval(substituteVariable(curve.note, X));
      // When the calculator reports an error, the error flag is set and NaN is returned in place
      // of the value.
      if (!calc.getError()) {
        return var.toDouble(); // parsed text was successfully evaluated
      }
      error = true;
      return Double.NaN;
    }
    // Reached when an expression chart has a curve with no expression; the chart name is printed
    // to standard error.
    System.err.println(strings[65] + name);
    return Double.NaN;
  }

  /**
   * Compute the X position in the chart, knowing the Y value
   **/
  public double getX(final double Yvalue, final int index) {
    return getX(Yvalue, index, null);
  }

  /**
   * Compute the X position in the chart, knowing the Y value
   **/
  public double getX(final double Yvalue, final int index, final Calculator calc) {
    if (!valid) {
      return Double.NaN;
    }
    // Yvalue must lie within [minY, maxY].
    if (Yvalue < minY || Yvalue > maxY) {
      return Double.NaN;
    }
    if (curves != null && index < curves.size()) {
      // Scans the X range in 100 equal steps. It returns X0 on an exact match and interpolates
      // linearly where Yvalue lies strictly between consecutive values with Y0 < Y1. Y0 4 at X0 2,
      // Y1 6 and step 0.5 give 2 + 0.5·(5−4)/2 = 2.25 for Yvalue 5. If no crossing is found, it
      // returns NaN.
      final double step = (xMax - xMin) / 100.0F;
      double X = Double.NaN;
      double Y0 = this.getY(xMin, index, calc);
      // linear search till find range in X axis between Y0 and Y1
      double X0 = xMin;
      while (X0 <= xMax - step) {
        if (Y0 == Yvalue) {
          return X0;
        }
        // if found a range, calculate the approximate X position
        double Y1 = this.getY(X0 + step, index, calc);
        if (Yvalue > Y0 && Yvalue < Y1) {
          X = X0 + step * (Yvalue - Y0) / (Y1 - Y0);
          break;
        }
        Y0 = Y1;
        X0 += step;
      }
      return X;
    }
    return Double.NaN;
  }

  public String getCurveLabel(final int index) {
    return curves.get(index).text;
  }

  /**
   * Read the lists of conditional charts for each procedure
   */
  static void loadConditions() {
    // Created before the fetch, so a null result from the source leaves an empty map and getChart
    // does not retry.
    conditionMap = new HashMap<String, ArrayList<LabelPair>>();
    // fetch a list of the conditions
    final Map conditions = source.getConditions();
    if (conditions == null) {
      return;
    }
    for (String key : (Set<String>) conditions.keySet()) {
      // parse the element
      String value = (String) conditions.get(key);
      if (documentReader == null) {
        documentReader = new DocumentReader(strings[3], false);
      }
      // Uses the platform default charset, unlike parseChart, which names one explicitly.
      Document xdoc = documentReader.readDocument(new ByteArrayInputStream(value.getBytes()));
      if (xdoc == null) {
        continue;
      }
      Element elem = xdoc.getDocumentElement(); // get the toplevel node
      elem.normalize();
      if (!elem.getTagName().equals(strings[0])) {
        continue;
      }
      NodeList nodelist = elem.getChildNodes();
      ArrayList<LabelPair> list = new ArrayList<LabelPair>(nodelist.getLength());
      for (int c = 0; c < nodelist.getLength(); ++c) {
        Node node = nodelist.item(c);
        // Entries are kept in document order, and getChart relies on that order. The condition may
        // be null, which marks the fallback entry.
        if (node.getNodeName().equals(strings[2])) {
          // get the condition and chart name
          AttributeMap map = new AttributeMap(node.getAttributes());
          LabelPair label = new LabelPair();
          label.first = map.getString(strings[0]);
          label.second = map.getString(strings[1]);
          list.add(label);
        }
      }
      // Empty lists are not stored, so those procedure names fall back to a direct chart lookup.
      if (list.size() > 0) {
        conditionMap.put(key.toLowerCase(Locale.ENGLISH), list);
      }
    }
  }

  /** Replace each '$' in the calculator text with the value */
  private String substituteVariable(String txt, final double value) {
    // Each '$' becomes the Java string form of the double: "2*$+1" with 3 gives "2*3.0+1". The
    // loop ends because an inserted number never contains '$'.
    while (true) {
      final int index = txt.indexOf('$');
      if (index < 0) {
        return txt;
      }
      txt = txt.substring(0, index) + value + txt.substring(index + 1);
    }
  }

  boolean readSegments(final Node stem) {
    segments = new ArrayList<DataSample>();
    final NodeList list = stem.getChildNodes();
    for (int c = 0; c < list.getLength(); ++c) {
      final Node node = list.item(c);
      if (node.getNodeName().equals("")) {
        AttributeMap map = new AttributeMap(node.getAttributes());
        DataSample sample = new DataSample();
        sample.xValue = map.getDouble("");
        // read the numbered Y values, sizing the array from the highest non-zero one
        for (int i = 9; i > 0; --i) {
          double value = map.getDouble("" + i);
          if (sample.yValues == null && value == 0.0) {
            continue;
          }
          if (sample.yValues == null) {
            sample.yValues = new double[Math.max(i, 3)];
          }
          sample.yValues[i - 1] = value;
        }
        // a sample with a single Y value gets its range from an error value
        if (sample.yValues[1] == 0.0) {
          double error = map.getDouble(strings[50]);
          if (!Double.isNaN(error)) {
            sample.yValues[1] = sample.yValues[0] - error;
            sample.yValues[2] = sample.yValues[0] + error;
          }
        }
        segments.add(sample);
      }
    }
    // A segments element with no samples makes the chart invalid and records a message.
    if (segments.isEmpty()) {
      setLastError(strings[70]);
      valid = false;
      return false;
    }
    return true;
  }

  boolean readTerm(final Node stem) {
    final boolean flag = toggled;
    if (terms == null) {
      terms = new ArrayList<ChartSettings>();
    }
    final AttributeMap map = new AttributeMap(stem.getAttributes());
    final ChartSettings term = new ChartSettings();

    term.values[0] = map.getDouble(strings[51]);
    term.values[1] = map.getDouble(strings[49]);
    term.values[2] = map.getDouble(strings[46]);
    term.values[3] = map.getDouble(strings[53]);
    term.values[4] = map.getDouble(strings[52]);
    term.text = map.getString(strings[42]);
    term.title = map.getString(strings[47]);
    term.minimum = map.getDouble(strings[50]);
    term.maximum = map.getDouble(strings[41]);
    term.interval = map.getDouble(strings[48]);
    term.offset = map.getDouble(strings[54]);
    term.scale = map.getDouble(strings[45]);
    term.footer = map.getString(strings[44]);
    term.width = map.getDouble(strings[40]);
    term.height = map.getDouble(strings[43]);
    // add the term to the list
    terms.add(term);
    // Flips the static toggled flag once for each term read, but only in verbose mode.
    if (AResource.verbose) {
      toggled = !flag;
    }
    return true;
  }

  boolean readPolynomial(final Node stem) {
    final AttributeMap map = new AttributeMap(stem.getAttributes());
    // Each polynomial element replaces the previous one, so the last one in the document wins.
    polynomial = new Polynomial();
    polynomial.a = map.getDouble(strings[51]);
    polynomial.b = map.getDouble(strings[49]);
    polynomial.c = map.getDouble(strings[46]);
    polynomial.d = map.getDouble(strings[53]);
    polynomial.e = map.getDouble(strings[52]);
    polynomial.f = map.getDouble(strings[67]);
    polynomial.g = map.getDouble(strings[68]);
    polynomial.h = map.getDouble(strings[66]);
    polynomial.i = map.getDouble(strings[69]);
    return true;
  }

  /** Read a curve. When deltas are adjusted, record the largest absolute curve amount
   * as the range, otherwise the range is 2.0 */
  boolean readCurve(final Node stem) {
    if (curves == null) {
      curves = new ArrayList<Record>();
    }
    final AttributeMap map = new AttributeMap(stem.getAttributes());
    final Record curve = new Record();
    curve.count = map.getShort("");
    curve.text = map.getString(strings[71]);
    curve.amount = map.getDouble(strings[50]);

    double sd;

    // The range is taken from the amount attribute before any positive sd attribute replaces it.
    // Amounts −2 and 1 give a rangeSD of 2.
    if (deltaAdjusted) {
      if (Math.abs(curve.amount) > 0.0 && Math.abs(curve.amount) > rangeSD) {
        rangeSD = Math.abs(curve.amount);
      }
      sd = map.getDouble(strings[72]);
    } else {
      rangeSD = 2.0;
      sd = map.getDouble(strings[72]);
    }

    // A positive sd attribute overrides the amount: amount −2 with sd 1.5 leaves 1.5.
    if (sd > 0) {
      curve.amount = sd;
    }

    curve.note = map.getString(strings[42]);
    curves.add(curve);
    return true;
  }

  @Override
  public String toString() {
    return getTitle();
  }

  // ----------------------- TEST --------------------------

  public static void main(final String[] args) throws Exception {
    // Loads properties and opens a connection before the first chart lookup, which needs the
    // database.
    AProperties.load();
    AProperties.setupConnection(1);

    final Chart chart = Chart.findChart(strings[55]);
    final DecimalFormat rn = new DecimalFormat(strings[56]);

    // For each integer c from 45 to 85, prints c, getX of c on curve 0 times 7, and a square-root
    // expression of c, for side-by-side comparison.
    for (int c = 45; c < 86; ++c) {
      System.out.print(c + " ");
      double Y0 = chart.getX(c, 0) * 7.0;
      System.out.print(rn.format(Y0) + " ");
      Y0 = 8.052 * Math.sqrt(c) + 23.73;
      System.out.println(rn.format(Y0));
    }
  }

}
