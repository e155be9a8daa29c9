/*
 * Builds the biochemistry model's shared tables from three XML documents, and writes the parameter
 * and condition parts of the model back into new DOM documents. read fetches the documents from
 * DocumentStore and hands them to setDocuments. setDocuments empties Biochemistry.analytes and
 * Biochemistry.conditions, creates a ChemicalProfile for each parameter analyte, and then lets the
 * profiles, RateTable and Settings read their own elements. Condition analytes are matched by code
 * against profiles made from the parameter document, so the parameters have to be read first. The
 * two to*Document methods walk the same shared maps the other way and write every number through
 * formatDouble.
 */
package com.miroria.api.biochemistry;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads the biochemistry model from its three stored documents and writes it back.
 * <p>
 * The parameter document holds one analyte element (attributes code and title) per analyte, whose threshold and
 * curve children (attribute key) are read by the ChemicalProfile. The condition document holds an analyte element
 * (attribute code) per analyte, whose children the ChemicalProfile reads as its condition profiles, and a rates
 * element read by the RateTable. The settings document is read by Settings.
 */
final class Store {

    /** The names of the documents in the document store. */
    static final String PARAMETERS = "biochemistry.parameters";
    static final String CONDITIONS = "biochemistry.conditions";
    static final String SETTINGS = "biochemistry.settings";

    /**
     * Element and attribute names used by both the reader and the writers, so a written document
     * keeps the tags that setDocuments looks for.
     */
    private static final String ANALYTE = "analyte";
    private static final String THRESHOLD = "threshold";
    private static final String CURVE = "curve";
    private static final String CONDITION = "condition";
    private static final String RATES = "rates";
    private static final String RATE = "rate";
    private static final String CODE = "code";
    private static final String TITLE = "title";
    private static final String KEY = "key";

    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private Store() {
    }

    /** Loads the given versions (0 for the newest) of the three documents; false if one is missing. */
    static boolean read(int parameterVersion, int conditionVersion, int settingsVersion) {
        // Any exception from loading or building becomes false, so the caller learns only that
        // loading did not succeed and not why.
        try {
            Document parameters = DocumentStore.loadDocument(PARAMETERS, parameterVersion, null);
            Document conditions = DocumentStore.loadDocument(CONDITIONS, conditionVersion, null);
            Document settings = DocumentStore.loadDocument(SETTINGS, settingsVersion, null);
            // The model is not touched until all three documents have loaded, so a missing
            // document leaves the current model as it was.
            if (parameters == null || conditions == null || settings == null)
                return false;
            return setDocuments(parameters, conditions, settings);
        } catch (Exception e) {
            return false;
        }
    }

    /** Builds the model from the three documents. */
    static boolean setDocuments(Document parameters, Document conditions, Document settings) {
        // Both maps are emptied before anything is read, so the model is rebuilt from nothing; if
        // an exception stops the build, the maps keep only what was read before it.
        Biochemistry.analytes.clear();
        Biochemistry.conditions.clear();
        // Results are combined with &= instead of returning early, so every element is still read
        // after one reader fails, and the result is false if any reader returned false.
        boolean valid = true;
        for (Element analyte : children(parameters.getDocumentElement(), ANALYTE)) {
            ChemicalProfile profile = new ChemicalProfile(analyte.getAttribute(CODE), analyte.getAttribute(TITLE));
            Biochemistry.analytes.put(profile.code, profile);
            for (Element e : children(analyte, THRESHOLD))
                valid &= profile.readThreshold(e, e.getAttribute(KEY));
            for (Element e : children(analyte, CURVE))
                valid &= profile.readCurve(e, e.getAttribute(KEY));
        }
        for (Element analyte : children(conditions.getDocumentElement(), ANALYTE)) {
            // An analyte code in the condition document that has no profile from the parameter
            // document is skipped and does not affect valid.
            ChemicalProfile profile = Biochemistry.analytes.get(analyte.getAttribute(CODE));
            if (profile != null)
                valid &= profile.readConditions(analyte);
        }
        // Each rates element directly under the root is handed to RateTable in document order.
        for (Element rates : children(conditions.getDocumentElement(), RATES))
            valid &= RateTable.loadRates(rates);
        // loadSettings comes first in the expression, so the settings are loaded even when valid
        // is already false.
        return Settings.loadSettings(settings) && valid;
    }

    /**
     * Collects only direct children, not deeper descendants, and compares names exactly, including
     * case; with no match it returns an empty list, and the loops simply do nothing.
     */
    private static Iterable<Element> children(Node parent, String tag) {
        java.util.ArrayList<Element> list = new java.util.ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && nodes.item(i).getNodeName().equals(tag))
                list.add((Element) nodes.item(i));
        }
        return list;
    }

    private static Document newDocument() throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    /**
     * Each coefficient becomes an attribute named by its index, so an array of four gives
     * attributes "0", "1", "2" and "3".
     */
    private static void setCoefficients(Element e, double[] coefficients) {
        for (int i = 0; i < coefficients.length; i++)
            e.setAttribute("" + i, formatDouble(coefficients[i]));
    }

    /** The parameter document of the current model. */
    static Document toParameterDocument() {
        try {
            Document document = newDocument();
            // The root is named after the document name; setDocuments reads only the root's
            // children and never checks its name.
            Element root = document.createElement(PARAMETERS);
            document.appendChild(root);
            for (ChemicalProfile profile : Biochemistry.analytes.values()) {
                Element analyte = document.createElement(ANALYTE);
                analyte.setAttribute(CODE, profile.code);
                analyte.setAttribute(TITLE, profile.title);
                root.appendChild(analyte);
                // Keys are written as their toString text; on reading, setDocuments passes the key
                // attribute back as a string.
                for (Object key : profile.thresholds.keySet()) {
                    Profile p = profile.thresholds.get(key);
                    Element threshold = document.createElement(THRESHOLD);
                    threshold.setAttribute(KEY, key.toString());
                    threshold.setAttribute("type", "" + p.type);
                    threshold.setAttribute("log", formatDouble(p.logCoefficient));
                    threshold.setAttribute("offset", "" + p.logOffset);
                    threshold.setAttribute("lower", formatDouble(p.lowerLimit));
                    threshold.setAttribute("upper", formatDouble(p.upperLimit));
                    setCoefficients(threshold, p.medianCoefficients);
                    analyte.appendChild(threshold);
                }
                for (Object key : profile.curves.keySet()) {
                    ParameterSet set = profile.curves.get(key);
                    Element curve = document.createElement(CURVE);
                    curve.setAttribute(KEY, key.toString());
                    // A curve without values is written as an element that carries only its key.
                    if (set.values != null)
                        setCoefficients(curve, set.values);
                    analyte.appendChild(curve);
                }
            }
            return document;
        } catch (Exception e) {
            // Any DOM failure gives null rather than a partly built document.
            return null;
        }
    }

    /** The condition document of the current model. */
    static Document toConditionDocument() {
        try {
            Document document = newDocument();
            // Same root naming as the parameter document; the reader looks only at the analyte and
            // rates children.
            Element root = document.createElement(CONDITIONS);
            document.appendChild(root);
            for (ChemicalProfile profile : Biochemistry.analytes.values()) {
                Element analyte = document.createElement(ANALYTE);
                analyte.setAttribute(CODE, profile.code);
                root.appendChild(analyte);
                for (Map.Entry<Condition, Polynomial> e : profile.conditionProfiles.entrySet()) {
                    Element condition = document.createElement(CONDITION);
                    condition.setAttribute(KEY, e.getKey().name());
                    condition.setAttribute("offset", formatDouble(e.getValue().offset));
                    setCoefficients(condition, e.getValue().coefficients);
                    analyte.appendChild(condition);
                }
            }
            // One rates element holds a rate element for each pair of key and condition, so the
            // two-level table is written as a flat list with both keys on each entry.
            Element rates = document.createElement(RATES);
            root.appendChild(rates);
            for (Map.Entry<String, HashMap<Condition, Double>> pair : RateTable.rateTable.entrySet()) {
                for (Map.Entry<Condition, Double> rate : pair.getValue().entrySet()) {
                    Element e = document.createElement(RATE);
                    e.setAttribute(KEY, pair.getKey());
                    e.setAttribute(CONDITION, rate.getKey().name());
                    e.setAttribute("value", formatDouble(rate.getValue().doubleValue()));
                    rates.appendChild(e);
                }
            }
            return document;
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes a number for a document, independently of the locale. */
    static String formatDouble(double value) {
        // Locale.ROOT symbols keep a dot as the decimal separator whatever the default locale. The
        // pattern drops trailing zeros and rounds to at most ten decimals, so 2.5 is written
        // "2.5", 3.0 as "3" and 1/3 as "0.3333333333".
        DecimalFormat format = new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return format.format(value);
    }
}
