/*
 * Holds a named model read from XML: factors, response curves and sensitivity curves are each
 * parsed from child elements into maps keyed by name. The compute and get methods later look these
 * up and evaluate polynomials through Biochemistry.evaluatePolynomial. Element and attribute names
 * come from a string table built with the same position-keyed XOR scheme as the other classes,
 * using its own five keys. The load methods must run before the lookups. computeFactor,
 * computeCurve and computeResponse return a fixed value when a name is missing, while the
 * sensitivity getters have no such check.
 */
package org.telralin;

import com.miroria.api.data.DataMap;
import com.miroria.api.utils.AttributeMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class DoseResponseModel {

    /**
     * Scale and offset applied to a concentration before polynomial evaluation, x = 7c - 77;
     * computeFactor, ResponseCurve and SensitivityCurve all use them.
     */
    static final double LH_OVA_SCALE = 7.0;

    static final double LH_OVA_OFFSET = 77.0;

    /**
     * Offset subtracted from the clamped concentration in computeCurve.
     */
    static final double BHCG_OVA_OFFSET = 69.0;

    // Element and attribute names, stored XOR-encoded.
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    DataMap<Factor> factors = new DataMap<Factor>();
    DataMap<ResponseCurve> responses = new DataMap<ResponseCurve>();
    DataMap<SensitivityCurve> sensitivities = new DataMap<SensitivityCurve>();
    String name;

    DoseResponseModel(String name) {
        this.name = name;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int k = 0; k < chars.length; k++) {
            int key;
            switch (k % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 124;
                    break;
            }
            chars[k] = (char) (chars[k] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Because fields are overwritten, the last occurrence of each recognised child wins.
     * Coefficients are read from attributes named by the digits 0 to 3. The factor is stored only
     * if at least one coefficient is nonzero and both limits are nonzero, so a lower limit of
     * exactly 0 rejects it. A rejected factor leaves any earlier entry under that name untouched.
     */
    boolean loadFactor(Node n, String factor_name) {
        Factor f = new Factor(this);

        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node n2 = nl.item(i);

            if (n2.getNodeName().equals(STRINGS[6])) {
                AttributeMap attrs = new AttributeMap(n2.getAttributes());
                for (int j = 0; j < 4; j++) {
                    f.coefficients[j] = attrs.getDouble("" + j);
                }
                f.logCoefficient = attrs.getDouble(STRINGS[0]);
                f.logOffset = attrs.getInt(STRINGS[3]);
            }

            if (n2.getNodeName().equals(STRINGS[5])) {
                AttributeMap attrs = new AttributeMap(n2.getAttributes());
                f.lowerLimit = attrs.getDouble(STRINGS[2]);
                f.upperLimit = attrs.getDouble(STRINGS[4]);
            }

            if (n2.getNodeName().equals(STRINGS[7])) {
                AttributeMap attrs = new AttributeMap(n2.getAttributes());
                f.clampMin = attrs.getDouble(STRINGS[2]);
                f.clampMax = attrs.getDouble(STRINGS[4]);
            }

            if (n2.getNodeName().equals(STRINGS[1])) {
                AttributeMap attrs = new AttributeMap(n2.getAttributes());
                for (int j = 0; j < 4; j++) {
                    f.curveCoefficients[j] = attrs.getDouble("" + j);
                }
            }
        }

        boolean ret = f.coefficients[0] != 0 || f.coefficients[1] != 0 || f.coefficients[2] != 0 || f.coefficients[3] != 0;
        if (ret) {
            ret = f.lowerLimit != 0 && f.upperLimit != 0;
        }
        if (ret) {
            factors.put(factor_name, f);
        }
        return ret;
    }

    /**
     * Only the first matching child is used: the method returns as soon as it has stored the
     * curve. False means no such child was found, and the map is left unchanged.
     */
    boolean loadResponse(Node n, String response_name) {
        NodeList nl = n.getChildNodes();

        for (int i = 0; i < nl.getLength(); i++) {
            Node n2 = nl.item(i);

            if (n2.getNodeName().equals(STRINGS[6])) {
                AttributeMap attrs = new AttributeMap(n2.getAttributes());

                ResponseCurve r = new ResponseCurve(this, attrs);
                responses.put(response_name, r);
                return true;
            }
        }
        return false;
    }

    /**
     * Every matching child adds a curve under the name read from its own attribute. Coefficient 0
     * uses the base attribute name and coefficients 1 to 3 append the digit, so for a base name b
     * the attributes are b, b1, b2 and b3. The method returns true even when nothing matched.
     */
    boolean loadSensitivity(Node n) {
        NodeList nl = n.getChildNodes();

        for (int i = 0; i < nl.getLength(); i++) {
            Node n2 = nl.item(i);

            if (n2.getNodeName().equals(STRINGS[11])) {
                AttributeMap attrs = new AttributeMap(n2.getAttributes());
                String name = attrs.getString(STRINGS[12]);

                SensitivityCurve r = new SensitivityCurve(this);
                r.coefficients[0] = attrs.getDouble(STRINGS[10]);
                for (int j = 1; j < 4; j++) {
                    r.coefficients[j] = attrs.getDouble(STRINGS[10] + j);
                }
                r.constant = attrs.getDouble(STRINGS[13]);

                sensitivities.put(name, r);
            }

        }
        return true;
    }

    /**
     * Returns 0 for an unknown factor or for a concentration outside [lowerLimit, upperLimit],
     * both ends included. Otherwise the polynomial at 7c - 77 is used as a base-10 exponent. For
     * example, c = 12 gives an argument of 7, and coefficients {1, 0, 0, 0} give 10^1 = 10.
     */
    double computeFactor(String name, double concentration) {
        Factor f = factors.get(name);
        if (f == null) return 0;

        if (concentration < f.lowerLimit) return 0;
        if (concentration > f.upperLimit) return 0;

        double log10Response;
        double base;

        double logConcentration = LH_OVA_SCALE * concentration - LH_OVA_OFFSET;
        double log10Baseline = Biochemistry.evaluatePolynomial(f.coefficients, logConcentration);
        log10Response = log10Baseline;
        // The optional log term adds logCoefficient * log10(7c - logOffset); for c = 12 and a
        // logOffset of 80, the log argument is 4.
        if (f.logCoefficient != 0) {
            log10Response += f.logCoefficient * Math.log10(LH_OVA_SCALE * concentration - f.logOffset);
        }
        base = 10;

        return Math.pow(base, log10Response);
    }

    /**
     * Uses the factor's curve coefficients rather than its main ones. A concentration of 0 or
     * below returns 0; otherwise it is clamped into [35, 120] and shifted by BHCG_OVA_OFFSET. So c
     * = 20 becomes 35 and is evaluated at -34, while c = 100 is evaluated at 31. The result is 10
     * raised to the polynomial.
     */
    double computeCurve(String name, double concentration) {
        Factor f = factors.get(name);
        if (f == null) return 0;

        if (concentration <= 0) return 0;
        if (concentration < 35) {
            concentration = 35;
        } else if (concentration > 120) concentration = 120;

        double dose = concentration - BHCG_OVA_OFFSET;

        double result = Biochemistry.evaluatePolynomial(f.curveCoefficients, dose);
        return Math.pow(10, result);
    }

    /**
     * A missing response name yields 1.0 rather than 0.
     */
    double computeResponse(String response_name, double concentration) {
        ResponseCurve r = responses.get(response_name);
        if (r == null) return 1.0;

        return r.evaluate(concentration);
    }

    /**
     * Falls back to the factor stored under the name at STRINGS[9] when the requested one is
     * missing. A bound of 0 or below turns that side off. With clampMin 5 and clampMax 0, a
     * concentration of 2 returns 5 and 50 returns 50.
     */
    double computeClamped(String name, double concentration) {
        Factor factor = factors.get(name);
        if (factor == null) {
            factor = factors.get(STRINGS[9]);
        }

        if (factor.clampMin > 0) {
            if (concentration < factor.clampMin) return factor.clampMin;
        }
        if (factor.clampMax > 0) {
            if (concentration > factor.clampMax) return factor.clampMax;
        }
        return concentration;
    }

    /**
     * The baseline is the sensitivity curve stored under the name at STRINGS[8], evaluated at
     * concentration 0, which is the polynomial at -77.
     */
    double getBaselineResponse() {
        return sensitivities.get(STRINGS[8]).evaluate(0.0);
    }

    double getBaselineConstant() {
        return sensitivities.get(STRINGS[8]).getConstant();
    }

    double getResponse(String response_name, double concentration) {
        return sensitivities.get(response_name).evaluate(concentration);
    }

    double getConstant(String response_name) {
        return sensitivities.get(response_name).getConstant();
    }
}
