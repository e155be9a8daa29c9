/*
 * Computes a risk figure from a marker level and a value read from an XmlDataMap, and stores it as
 * Condition.tr13. The static initializer first fills the two key strings. It then reads bound,
 * coefficient, distribution and output-limit parameters from a configuration document into static
 * fields that every instance shares. The constructor checks and clamps the inputs, and
 * updateCondition calls computeRisk only when a positive level was accepted.
 */
package org.talrilia;

import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.XSDDocReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class RiskAssessment extends RiskProfile {

    double markerLevel;
    CRL crlModel;

    private static double lowerBound, upperBound;
    private static double intercept, slope, curvature;
    private static double scale, offset, spread;
    private static double minValue, maxValue; 


    // constructor
    RiskAssessment(XmlDataMap data) {
        // A missing entry reads as 0 and fails the 45 to 84 range check; outside that range
        // crlModel stays null and markerLevel stays 0.
        float cr = data.getFloat(_k(1));
        if (cr >= 45f && cr <= 84f) {
            crlModel = new CRL(cr);
            markerLevel = data.getFloat(_k(0));
            // Only positive levels are clamped; zero or a negative level is kept as is and makes
            // updateCondition return false.
            if (markerLevel > 0) {
                if (markerLevel < lowerBound) markerLevel = lowerBound;
                if (markerLevel > upperBound) markerLevel = upperBound;
            }
        }
    }

    // set tr13 in condition-table
    boolean updateCondition() {
        // A positive level also means crlModel was built, because markerLevel is only set after
        // the range check passes.
        if (markerLevel > 0) {
            put(Condition.tr13, computeRisk(markerLevel, crlModel));
            return true;
        }
        return false;
    }

    // risk calculation
    private static double computeRisk(double markerLevel, CRL crlModel) {
        if (markerLevel > 0) {
            if (markerLevel < lowerBound) markerLevel = lowerBound;
            if (markerLevel > upperBound) markerLevel = upperBound;
        }
        // The day count is centered on 77, the quadratic gives the expected log10 level, and z
        // becomes log10(level) minus that value.
        double x = crlModel.ga_days() - 77;
        double logMedian = intercept + slope * x + curvature * x * x;
        double z = Math.log10(markerLevel / Math.pow(10, logMedian));
        // r is the ratio of a normal density with mean offset and deviation spread to one with
        // mean 0 and deviation scale, both taken at z; for example, offset 0 and scale equal to
        // spread give a1 = 1, a2 = 0 and r = 1.
        double a1 = scale / spread;
        double a2 = Math.pow(z / scale, 2.0) - Math.pow((z - offset) / spread, 2.0);
        double r = a1 * Math.exp(0.5 * a2);
        if (r < minValue) r = minValue;
        else if (r > maxValue) r = maxValue;
        return r;
    }

    /**
     * Leaves markerLevel at 0 and crlModel null, so updateCondition returns false.
     */
    public RiskAssessment() {
    }

    private static final String[] strings;

    static {
        // The first pass (l = -1) fills t[0] and the second fills t[1] before the loop breaks; _k
        // relies on this order.
        String[] t = new String[2];
        String s = "";
        int l = -1;
        for (;;) {
            String s2 = decode(prepare(s));
            switch (l) {
                case 0: t[1] = s2; break;
                default: t[0] = s2; s = ""; l = 0; continue;
            }
            break;
        }
        strings = t;

        // load the model parameters from the configuration document
        Document doc = XSDDocReader.read(decode(prepare("")), decode(prepare("")));
        // If the document cannot be read, every parameter keeps its default of 0.0.
        if (doc != null) {
            Element elem = doc.getDocumentElement();
            // One AttributeMap is reused, and each matching child swaps in its own attributes
            // before its values are read; children with other names are ignored.
            AttributeMap conf = new AttributeMap(elem.getAttributes());
            NodeList children = elem.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);
                if (node.getNodeName().equals(decode(prepare("")))) {
                    conf.setNamedNodeMap(node.getAttributes());
                    lowerBound = conf.getDouble(decode(prepare("")));
                    upperBound = conf.getDouble(decode(prepare("")));
                } else if (node.getNodeName().equals(decode(prepare("")))) {
                    conf.setNamedNodeMap(node.getAttributes());
                    intercept = conf.getDouble(decode(prepare("")));
                    slope = conf.getDouble(decode(prepare("")));
                    curvature = conf.getDouble(decode(prepare("")));
                } else if (node.getNodeName().equals(decode(prepare("")))) {
                    conf.setNamedNodeMap(node.getAttributes());
                    scale = conf.getDouble(decode(prepare("")));
                    offset = conf.getDouble(decode(prepare("")));
                    spread = conf.getDouble(decode(prepare("")));
                } else if (node.getNodeName().equals(decode(prepare("")))) {
                    conf.setNamedNodeMap(node.getAttributes());
                    minValue = conf.getDouble(decode(prepare("")));
                    maxValue = conf.getDouble(decode(prepare("")));
                }
            }
        }
    }

    // single-character strings carry an extra mask on their first character
    private static char[] prepare(String s) {
        // Empty input is returned unchanged; the array is changed in place and then passed to
        // decode.
        char[] a = s.toCharArray();
        if (a.length < 2) { if (a.length != 0) { a[0] ^= 58; } }
        return a;
    }

    private static String decode(char[] a) {
        // Each character is XORed in place with a value that repeats every five positions, and the
        // result is interned.
        for (int i = 0; i < a.length; i++) {
            a[i] ^= (i % 5 == 0 ? 13 : i % 5 == 1 ? 42 : i % 5 == 2 ? 50 : i % 5 == 3 ? 44 : 58);
        }
        return new String(a).intern();
    }

    private static String _k(int i) { return strings[i]; }
}
