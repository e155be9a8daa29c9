package org.talrilia;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The calibration of one marker: its median curve on each analyser (samples), its adjustment
 * curves for the other factors (curves), and the distribution of its log multiple of the median
 * in each condition (conditionCurves).
 * <p>
 * The calibration elements read: a sample has a "median" element (coefficients as attributes
 * "0", "1", ... of the polynomial in days past 11 weeks, "deviation" and "mode"), a "range"
 * element ("lower", "upper" in weeks) and optional "first"/"second" correction elements
 * (attributes "1", "2", ...); a curve element holds the attributes of a {@link Curve}; a
 * condition curve element has "condition", the coefficients "c", "c1", ..., "deviation" and
 * "offset".
 */
class CurveModel {
    final String name;
    final LinkedHashMap<String, CurveSample> samples = new LinkedHashMap<String, CurveSample>();
    final LinkedHashMap<String, Curve> curves = new LinkedHashMap<String, Curve>();
    final EnumMap<Condition, ConditionCurve> conditionCurves = new EnumMap<Condition, ConditionCurve>(Condition.class);

    CurveModel(String name) {
        this.name = name;
    }

    private static String attr(Node n, String key) {
        NamedNodeMap map = n.getAttributes();
        Node a = map == null ? null : map.getNamedItem(key);
        return a == null ? null : a.getNodeValue();
    }

    private static double num(Node n, String key) {
        String v = attr(n, key);
        return v == null || v.length() == 0 ? 0.0 : Double.parseDouble(v);
    }

    /** The numbered attributes first, first + 1, ... of the element, with zeros below first. */
    private static double[] numbered(Node n, String prefix, int first) {
        ArrayList<Double> list = new ArrayList<Double>();
        for (int i = 0; i < first; i++) list.add(0.0);
        for (int i = first;; i++) {
            String v = attr(n, prefix + (prefix.length() > 0 && i == 0 ? "" : String.valueOf(i)));
            if (v == null) break;
            list.add(Double.parseDouble(v));
        }
        double[] a = new double[list.size()];
        for (int i = 0; i < a.length; i++) a[i] = list.get(i);
        return a;
    }

    private static ArrayList<Node> elements(Node n) {
        ArrayList<Node> list = new ArrayList<Node>();
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeType() == Node.ELEMENT_NODE) list.add(c);
        }
        return list;
    }

    /** Reads the median curve of the marker on the analyser (key). */
    boolean loadSample(Node node, String key) {
        CurveSample s = new CurveSample(this);
        boolean median = false;
        try {
            for (Node e : elements(node)) {
                String tag = e.getNodeName();
                if (tag.equals("median")) {
                    double[] c = numbered(e, "", 0);
                    if (c.length > 0) s.samples = c;
                    s.deviation = num(e, "deviation");
                    s.mode = (int) num(e, "mode");
                    median = true;
                } else if (tag.equals("range")) {
                    s.start = num(e, "lower");
                    s.end = num(e, "upper");
                } else if (tag.equals("first")) {
                    s.firstCorrection = numbered(e, "", 1);
                } else if (tag.equals("second")) {
                    s.secondCorrection = numbered(e, "", 1);
                }
            }
        } catch (NumberFormatException x) {
            return false;
        }
        if (median) samples.put(key, s);
        return median;
    }

    /** Reads the adjustment curve of the factor (key). */
    boolean loadCurve(Node node, String key) {
        ArrayList<Node> list = elements(node);
        if (list.isEmpty()) return false;
        curves.put(key, new Curve(this, new com.miroria.api.utils.AttributeMap(list.get(0).getAttributes())));
        return true;
    }

    /** Reads the marker's distribution in each condition. */
    boolean loadConditionCurves(Node node) {
        try {
            for (Node e : elements(node)) {
                Condition c = Condition.fromName(attr(e, "condition"));
                if (c == null) return false;
                ConditionCurve cc = new ConditionCurve();
                cc.coefficients = numbered(e, "c", 0);
                cc.deviation = num(e, "deviation");
                cc.offset = num(e, "offset");
                conditionCurves.put(c, cc);
            }
        } catch (NumberFormatException x) {
            return false;
        }
        return true;
    }

    /** The log10 median of the marker on the analyser at the gestation (weeks); NaN without a curve. */
    double logMedian(String compound, double weeks) {
        CurveSample s = samples.get(compound);
        if (s == null) return Double.NaN;
        double v = s.interpolate(weeks);
        // mode 1: the curve gives the median itself, not its log
        return s.mode == 1 ? Math.log10(v) : v;
    }

    double logMedian(String compound, float weeks) {
        return logMedian(compound, (double) weeks);
    }

    /** The log10 correction of the median for the first factor (the mother's weight). */
    double firstAdjustment(String compound, double value) {
        CurveSample s = samples.get(compound);
        return s == null ? 0.0 : CalibrationStore.evaluatePolynomial(s.firstCorrection, value);
    }

    /** The log10 correction of the median for the second factor. */
    double secondAdjustment(String compound, double value) {
        CurveSample s = samples.get(compound);
        return s == null ? 0.0 : CalibrationStore.evaluatePolynomial(s.secondCorrection, value);
    }

    /** The log10 correction of the median for a present factor (a named curve) at the gestation. */
    double interaction(String factor, double weeks) {
        Curve c = curves.get(factor);
        return c == null ? 0.0 : c.interpolate(weeks);
    }

    /** The earliest gestation (weeks) that the marker's curves hold. */
    double lowerBound() {
        double v = Double.NaN;
        for (CurveSample s : samples.values()) {
            if (Double.isNaN(v) || s.getStart() < v) v = s.getStart();
        }
        return Double.isNaN(v) ? 0.0 : v;
    }

    /** The latest gestation (weeks) that the marker's curves hold. */
    double upperBound() {
        double v = Double.NaN;
        for (CurveSample s : samples.values()) {
            if (Double.isNaN(v) || s.getEnd() > v) v = s.getEnd();
        }
        return Double.isNaN(v) ? 0.0 : v;
    }
}
