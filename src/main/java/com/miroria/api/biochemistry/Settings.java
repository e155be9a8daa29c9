package com.miroria.api.biochemistry;

import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.ErrorReport;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Settings {

    private static final String[] strings;

    static boolean term;
    /**
     * Read by ChemicalProfile callers through getWeightFactor; stays 0 until a matching element is
     * loaded.
     */
    static double weightFactor;
    /**
     * Lower and upper limits for the ratio value / reference used by scaleWeight.
     */
    static double[] scaleFactors;
    /**
     * Minimum and maximum weight that truncateWeight clamps to.
     */
    static double[] weightBounds;
    static int[] riskTruncations;
    /**
     * Polynomial coefficients for getWeeksFromHC, sized by loadSettings to the highest non-zero
     * coefficient.
     */
    static double[] hcWeeks;

    /**
     * Matches elements by name and ignores any others, so an element that is absent leaves the
     * previous value in place. Group children are read one level deeper. Always returns true.
     */
    static boolean loadSettings (Document document) {
        Element root = document.getDocumentElement();
        // One AttributeMap is reused throughout, repointed by setNamedNodeMap at each element
        // before it is read.
        AttributeMap attributes = new AttributeMap(root.getAttributes());
        NodeList nodes = root.getChildNodes();

        int index = 0;
        while (index < nodes.getLength()) {
            Node node = nodes.item(index);
            if (node.getNodeName().equals(strings[2])) {
                attributes.setNamedNodeMap(node.getAttributes());
                term = attributes.getBoolean(strings[4]);
            } else if (node.getNodeName().equals(strings[0])) {
                NodeList children = node.getChildNodes();
                int childIndex = 0;
                while (childIndex < children.getLength()) {
                    Node child = children.item(childIndex);
                    if (child.getNodeName().equals(strings[10])) {
                        attributes.setNamedNodeMap(child.getAttributes());
                        weightFactor = attributes.getDouble(strings[7]);
                    } else if (child.getNodeName().equals(strings[5])) {
                        attributes.setNamedNodeMap(child.getAttributes());
                        scaleFactors[0] = attributes.getDouble(strings[6]);
                        scaleFactors[1] = attributes.getDouble(strings[1]);
                    } else if (child.getNodeName().equals(strings[3])) {
                        attributes.setNamedNodeMap(child.getAttributes());
                        riskTruncations[0] = attributes.getInt(strings[6]);
                        riskTruncations[1] = attributes.getInt(strings[1]);
                    } else if (child.getNodeName().equals(strings[8])) {
                        attributes.setNamedNodeMap(child.getAttributes());
                        weightBounds[0] = attributes.getDouble(strings[6]);
                        weightBounds[1] = attributes.getDouble(strings[1]);
                    }
                    childIndex++;
                }
            } else if (node.getNodeName().equals(strings[9])) {
                attributes.setNamedNodeMap(node.getAttributes());
                // the highest non-zero coefficient determines the polynomial degree
                int degree = 0;
                // For example, coefficients 1, 2, 0, 0 give degree 1 and hcWeeks {1, 2}; all zeros
                // give a one-element array, and zeros below the highest non-zero coefficient are
                // kept.
                for (int i = 0; i < 4; i++) {
                    double coefficient = attributes.getDouble("" + i);
                    if (coefficient != 0)
                        degree = i;
                }
                hcWeeks = new double[degree + 1];
                for (int i = 0; i < hcWeeks.length; i++)
                    hcWeeks[i] = attributes.getDouble("" + i);
            }
            index++;
        }

        return true;
    }

    /**
     * Emits the bounds, factor, scale and truncation elements in a different order from
     * loadSettings' checks; this is harmless because loading matches by name.
     */
    static Document toDocument() {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            DOMImplementation implementation = builder.getDOMImplementation();
            Document document = implementation.createDocument(null,null,null);

            Element root = document.createElement(strings[12]);
            document.appendChild(root);

            Element termElement = document.createElement(strings[2]);
            root.appendChild(termElement);
            // The boolean is written as one of two table strings rather than through
            // Boolean.toString.
            termElement.setAttribute(strings[4], term ? strings[13] : strings[11]);

            Element group = document.createElement(strings[0]);
            root.appendChild(group);

            Element boundsElement = document.createElement(strings[8]);
            group.appendChild(boundsElement);
            boundsElement.setAttribute(strings[6], Store.formatDouble(weightBounds[0]));
            boundsElement.setAttribute(strings[1], Store.formatDouble(weightBounds[1]));

            Element factorElement = document.createElement(strings[10]);
            group.appendChild(factorElement);
            factorElement.setAttribute(strings[7], Store.formatDouble(weightFactor));

            Element scaleElement = document.createElement(strings[5]);
            group.appendChild(scaleElement);
            scaleElement.setAttribute(strings[6], Store.formatDouble(scaleFactors[0]));
            scaleElement.setAttribute(strings[1], Store.formatDouble(scaleFactors[1]));

            Element truncationElement = document.createElement(strings[3]);
            group.appendChild(truncationElement);
            truncationElement.setAttribute(strings[6], "" + riskTruncations[0]);
            truncationElement.setAttribute(strings[1], "" + riskTruncations[1]);

            Element hcElement = document.createElement(strings[9]);
            root.appendChild(hcElement);
            // Only hcWeeks.length attributes are written, so trailing zero coefficients dropped at
            // load time are not emitted.
            for (int i = 0; i < hcWeeks.length; i++)
                hcElement.setAttribute("" + i, Store.formatDouble(hcWeeks[i]));

            return document;
        } catch (Exception e) {
            ErrorReport.process(e);
            return null;
        }
    }

    static {
        String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++)
            strings[i] = decode(encoded[i]);
        // Allocated here so loadSettings can write into them by index; they hold zeros until
        // loaded.
        scaleFactors = new double[2];
        weightBounds = new double[2];
        riskTruncations = new int[2];
    }

    // XOR-decodes an encoded string literal
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 76;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static boolean getTerm() { return term; }

    /**
     * Clamps to [weightBounds[0], weightBounds[1]]; with bounds 40 and 150, 30 becomes 40, 200
     * becomes 150 and 70 is returned unchanged.
     */
    public static double truncateWeight(double weight) {
        if (weight < weightBounds[0])
            return weightBounds[0];
        if (weight > weightBounds[1])
            return weightBounds[1];
        return weight;
    }

    /**
     * Keeps value / reference within the scale factors. With reference 70 and factors 0.5 and 1.5,
     * value 20 (ratio about 0.29) becomes 35, 120 (ratio about 1.71) becomes 105, and 80 stays 80.
     */
    static double scaleWeight(double reference, double value) {
        double ratio = value / reference;
        if (ratio < scaleFactors[0])
            return reference * scaleFactors[0];
        if (ratio > scaleFactors[1])
            return reference * scaleFactors[1];
        return value;
    }

    /**
     * Returns the stored array itself, so a caller writing to it changes the settings.
     */
    public static int[] getRiskTruncations() {
        return riskTruncations;
    }

    static double getWeightFactor() { return weightFactor; }

    /**
     * hcWeeks is null until loadSettings has run.
     */
    public static double getWeeksFromHC(double hc) { return Biochemistry.evalPolynomial(hcWeeks, hc); }
}
