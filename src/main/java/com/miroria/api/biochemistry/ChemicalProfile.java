/*
 * Holds one analyte's reference data and evaluates it. The data comes from XML nodes or is built
 * through the add methods. readThreshold, readCurve and readConditions each walk a node's children
 * and pick elements by names from the strings table. They fill the thresholds, curves and
 * conditionProfiles maps, which the compute and evaluate methods then look up by key or condition.
 * All polynomial arithmetic is delegated to Biochemistry.evalPolynomial.
 */
package com.miroria.api.biochemistry;

import com.miroria.api.data.DataMap;
import com.miroria.api.utils.AttributeMap;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class ChemicalProfile {

    String code;
    String title;
    DataMap<Profile> thresholds = new DataMap<>();
    DataMap<ParameterSet> curves = new DataMap<>();
    HashMap<Condition,Polynomial> conditionProfiles = new HashMap<>();

    /**
     * Element and attribute names used by the readers, filled once by the static initializer; each
     * index must stay in step with the order of the encoded table.
     */
    private static final String[] strings;

    /**
     * Fills a new Profile from three kinds of child element. The first sets type, median
     * coefficients "0" to "3", the log coefficient and the log offset; the second sets the lower
     * and upper limits; the third sets weight coefficients "0" to "3". A later child of the same
     * kind overwrites earlier values.
     */
    boolean readThreshold (Node node, String key) {
        boolean valid = true;
        Profile profile = new Profile(this);
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);
            if (child.getNodeName().equals(strings[4])) {
                AttributeMap attributes = new AttributeMap(child.getAttributes());
                profile.type = attributes.getInt(strings[8]);
                for (int j = 0; j < 4; j++)
                    profile.medianCoefficients[j] = attributes.getDouble("" + j);
                profile.logCoefficient = attributes.getDouble(strings[11]);
                profile.logOffset = attributes.getInt(strings[10]);
            } else if (child.getNodeName().equals(strings[6])) {
                AttributeMap attributes = new AttributeMap(child.getAttributes());
                profile.lowerLimit = attributes.getDouble(strings[9]);
                profile.upperLimit = attributes.getDouble(strings[7]);
            } else if (child.getNodeName().equals(strings[5])) {
                AttributeMap attributes = new AttributeMap(child.getAttributes());
                for (int j = 0; j < 4; j++)
                    profile.weightCoefficients[j] = attributes.getDouble("" + j);
            }
        }
        // A profile with either limit left at zero is dropped rather than stored, and false is
        // returned.
        if (profile.lowerLimit == 0 || profile.upperLimit == 0) {
            valid = false;
        } else {
            thresholds.put(key, profile);
        }

        return valid;
    }

    /**
     * Only the first matching child is used and true is returned at once; false means nothing was
     * stored.
     */
    boolean readCurve (Node node, String key) {
        boolean found = true;
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);
            if (child.getNodeName().equals(strings[4])) {
                AttributeMap attributes = new AttributeMap(child.getAttributes());
                ParameterSet parameters = new ParameterSet(this, attributes);
                curves.put(key, parameters);
                return true;
            }
        }
        found = false;

        return found;
    }

    /**
     * For each matching child, coefficient 0 comes from a base attribute name and coefficients 1
     * to 3 from that name with the digit appended, so base name n reads n, n1, n2, n3. A condition
     * equal to one already mapped replaces its polynomial. Always returns true.
     */
    boolean readConditions (Node node) {
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node child = nodes.item(i);
            if (child.getNodeName().equals(strings[2])) {
                AttributeMap attributes = new AttributeMap(child.getAttributes());
                Condition condition =
                        Condition.parse(attributes.getString(strings[3]));
                Biochemistry.conditions.add(condition);
                Polynomial polynomial = new Polynomial(this);
                polynomial.coefficients[0] = attributes.getDouble(strings[1]);
                for (int j = 1; j < 4; j++) {
                    polynomial.coefficients[j] = attributes.getDouble(strings[1] + j);
                }
                polynomial.offset = attributes.getDouble(strings[0]);
                conditionProfiles.put(condition, polynomial);
            }
        }

        return true;
    }

    double computeEffect (String key, double x) {
        Profile profile = thresholds.get(key);
        // An unknown key, or x outside the inclusive range lowerLimit..upperLimit, gives NaN
        // instead of an extrapolated value.
        if (profile == null || x < profile.lowerLimit || x > profile.upperLimit)
            return Double.NaN;

        double value = Biochemistry.evalPolynomial(profile.medianCoefficients, x - 14);
        // The log term is skipped when its coefficient is zero; otherwise x = 20, logOffset = 10
        // and logCoefficient = 2 add 2 * log10(10) = 2.
        if (profile.logCoefficient != 0)
            value += profile.logCoefficient * Math.log10(x - profile.logOffset);

        return value;
    }

    double computeWeightEffect (String key, double weight) {
        Profile profile = thresholds.get(key);
        if (profile == null) return 0;

        if (weight <= 0) return 0;
        // The weight is clamped to Settings' weight bounds before the shift, so bounds 40 and 150
        // turn 200 into 150 and the polynomial is evaluated at 81.
        weight = Settings.truncateWeight(weight);
        return Biochemistry.evalPolynomial(profile.weightCoefficients, weight - 69);
    }

    double computeCurve (String key, double x) {
        ParameterSet parameters = curves.get(key);
        if (parameters == null) return 0;

        return parameters.valueAt(x);
    }

    ParameterSet addCurve (String key) {
        ParameterSet parameters = new ParameterSet(this);
        curves.put(key, parameters);
        return parameters;
    }

    double getUnaffected () {
        // A polynomial must already be mapped to Condition.unaffected; otherwise the lookup gives
        // null and the call throws NullPointerException.
        Polynomial polynomial = conditionProfiles.get(Condition.unaffected);
        return polynomial.evaluate(0);
    }

    double getUnaffectedWeeks () {
        Polynomial polynomial = conditionProfiles.get(Condition.unaffected);
        return polynomial.getOffset();
    }

    double evaluate (Condition condition, double x) {
        // The condition must already have a polynomial from readConditions or addConditionProfile.
        Polynomial polynomial = conditionProfiles.get(condition);
        return polynomial.evaluate(x);
    }

    double getOffset (Condition condition) {
        Polynomial polynomial = conditionProfiles.get(condition);
        return polynomial.getOffset();
    }

    /**
     * Puts a zeroed polynomial for the condition, replacing any existing one, and returns it for
     * the caller to fill.
     */
    Polynomial addConditionProfile (Condition condition) {
        Polynomial polynomial = new Polynomial(this);
        conditionProfiles.put(condition, polynomial);
        return polynomial;
    }

    /** The largest log10 multiple of the median an analyte value may take, before the weight factor. */
    double getLimitScale () {
        return 1.0;
    }

    /**
     * Unlike readThreshold, no limit check is done; the empty Profile is stored straight away for
     * the caller to fill.
     */
    Profile addThreshold (String key) {
        Profile profile = new Profile(this);
        thresholds.put(key, profile);
        return profile;
    }

    ChemicalProfile (String code, String title) {
        this.code = code;
        this.title = title;
    }

    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++)
            strings[i] = decode(encoded[i]);
    }

    // XOR-decodes an encoded string literal
    private static String decode(String s) {
        // Each character is XORed with one of five keys chosen by its position mod 5, so index 7
        // uses the same key as index 2; the result is interned.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
