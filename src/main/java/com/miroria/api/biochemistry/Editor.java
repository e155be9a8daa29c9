/*
 * Presents a four-tab dialog for editing analyte, compound, condition and settings parameters held
 * in memory by Biochemistry, RateTable and Settings, and saves the changed sets through
 * DocumentStore. The constructor loads properties and text, applies a look and feel, and loads
 * three documents, reading each through XSDDocReader when the store returns null. It then builds
 * each tab's selector, and the detail builders fill a tab for the current selection. Each field is
 * named with a composite key, so OK can copy each panel into a name-to-value map and the apply
 * methods can look the same keys up. Only after the entry dialog is confirmed are the model
 * objects updated and the changed documents saved.
 */
package com.miroria.api.biochemistry;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.data.Dictionary;
import com.miroria.api.data.Text;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaTheme;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.ErrorReport;
import com.miroria.api.utils.XSDDocReader;
import com.incors.plaf.kunststoff.KunststoffLookAndFeel;

import java.awt.Component;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.hs.formlayout.FormPanel;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The parameter editor.
 */
public class Editor extends BasicDialog {

    /**
     * Key of the analyte whose thresholds the analyte tabs show; buildAnalyteTabs and onOK read
     * it, so it must be set before either runs.
     */
    String selectedAnalyte;
    /**
     * Key into Biochemistry.analytes for the compound details; buildCompoundDetails dereferences
     * the result, so it must name an existing entry.
     */
    String selectedPartner;
    /**
     * Condition shown in the condition details; onOK uses its name() as the map key, which
     * applyConditionValues turns back into a Condition with Condition.fromKey.
     */
    Condition selectedCondition;

    /**
     * The three documents are also handed to Store.setDocuments; storeDocument supplies the
     * analyte and compound lists, and secondaryStoreDocument supplies the condition analyte list.
     */
    Document storeDocument;
    Document secondaryStoreDocument;
    Document settingsDocument;

    /**
     * Top-level form panels hold a selector plus a detail area; the detail panels are cleared and
     * refilled for each new selection.
     */
    FormPanel analytePanel = new FormPanel(6, 6, 12, 12);
    JTabbedPane analyteTabs = new JTabbedPane();
    FormPanel compoundPanel = new FormPanel(6, 6, 12, 12);
    FormPanel compoundDetailPanel = new FormPanel(14, 6, 12, 12);
    FormPanel conditionPanel = new FormPanel(6, 6, 12, 12);
    FormPanel conditionDetailPanel = new FormPanel(14, 6, 12, 12);
    FormPanel settingsPanel = new FormPanel(6, 6, 12, 12);

    /**
     * Each map goes from a selection key (analyte key, partner key, condition name, or "" for
     * settings) to a map from field name to entered value, so entries for several selections can
     * sit side by side.
     */
    HashMap<String, HashMap<String, Double>> analyteValues = new HashMap<String, HashMap<String, Double>>();
    HashMap<String, HashMap<String, Double>> compoundValues = new HashMap<String, HashMap<String, Double>>();
    HashMap<String, HashMap<String, Double>> conditionValues = new HashMap<String, HashMap<String, Double>>();
    HashMap<String, HashMap<String, Double>> settingsValues = new HashMap<String, HashMap<String, Double>>();

    /**
     * Set by onOK when analyte or compound values were saved, and both are written with the
     * parameter document; conditionModified selects the condition document.
     */
    boolean analyteModified;
    boolean conditionModified;

    /**
     * One XPath instance, reused for every query against the loaded documents.
     */
    XPath xpath = XPathFactory.newInstance().newXPath();

    /**
     * Creates the dialog.
     */
    public Editor() {
        // The strings table is filled in the static initializer, which runs when the class is
        // initialized, before this constructor can index into it.
        super(AGlobal.getFrame(), strings[31], false);
        try {
            // The connection is closed right after the three loads, so all database data must come
            // from these calls. Any SQLException from them or from the close is swallowed and
            // construction continues.
            AProperties.load(0);
            Dictionary.load();
            Text.load();
            // close the connection once the data is loaded
            AGlobal.getConnection().close();
        }
        catch (SQLException e) {
            // we ignore these exceptions here
        }

        // The value of one property is matched by name, ignoring case, against the installed
        // look-and-feel names. The Metal theme is set first, so it is in place for any Metal-based
        // look and feel chosen below.
        String localeName = AProperties.get(strings[39], strings[34]);
        String themeName = AProperties.get(strings[29], strings[40]);
        // we use the theme manager for selecting the theme
        MetalLookAndFeel.setCurrentTheme(new MiroriaTheme(themeName));
        // created only for its side effects
        new KunststoffLookAndFeel();
        // The loop stops at the first name that matches, whether or not setting it succeeds; if
        // nothing matches, the current look and feel stays.
        UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
        for (UIManager.LookAndFeelInfo info : infos) {
            if (info.getName().equalsIgnoreCase(localeName)) {
                try {
                    UIManager.setLookAndFeel(info.getClassName());
                    SwingUtilities.updateComponentTreeUI(this);
                    break;
                }
                catch (Exception ignore) {
                    // keep the current look and feel
                    break;
                }
            }
        }
        // Each document is first loaded from DocumentStore, and only when that returns null is it
        // built with XSDDocReader. Any exception ends the block, reports it and skips
        // Store.setDocuments, which leaves the documents still unset as null.
        try {
            storeDocument = DocumentStore.loadDocument(strings[5], 0, strings[28]);
            if (storeDocument == null) {
                storeDocument = XSDDocReader.read(strings[33], strings[28]);
            }
            secondaryStoreDocument = DocumentStore.loadDocument(strings[4], 0, strings[32]);
            if (secondaryStoreDocument == null) {
                secondaryStoreDocument = XSDDocReader.read(strings[30], strings[32]);
            }
            settingsDocument = DocumentStore.loadDocument(strings[3], 0, null);
            if (settingsDocument == null) {
                settingsDocument = XSDDocReader.read(strings[27], null);
            }
            Store.setDocuments(storeDocument, secondaryStoreDocument,
                    settingsDocument);
        }
        catch (Exception e) {
            ErrorReport.process(e);
        }

        // The panels are added as tabs before their contents are built. Only the selectors are
        // built here; detail content appears once a selection triggers the detail builders.
        JTabbedPane tabbedPane = new JTabbedPane();
        add(tabbedPane, strings[41]);
        tabbedPane.addTab(strings[36], analytePanel);
        buildAnalytePanel();
        tabbedPane.addTab(strings[37], compoundPanel);
        buildCompoundPanel();
        tabbedPane.addTab(strings[35], conditionPanel);
        buildConditionPanel();
        tabbedPane.addTab(strings[42], settingsPanel);
        buildSettingsPanel();

        // A second global look and feel is set after all panels exist, and updateComponentTreeUI
        // then restyles every component made under the earlier one. A failure here only prints a
        // stack trace.
        try {
            UIManager.setLookAndFeel(strings[38]);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        SwingUtilities.updateComponentTreeUI(this);
        pack();
    }

    /**
     * Creates the analyte panel.
     */
    private void buildAnalytePanel() {
        // The combo's listener is added before the items, so adding them may fire selection events
        // that reach AnalyserSelectionListener.
        AComboBox analyteCombo = new AComboBox();
        analytePanel.add(new JLabel(strings[86]), analyteCombo, 1, 1);
        analytePanel.add(new JLabel(" "), 1, 1);
        analyteCombo.addItemListener(new AnalyserSelectionListener(this, analyteCombo));
        analytePanel.add(new JLabel(strings[84]), 2, 1);
        analytePanel.add(analyteTabs, 3, 1);
        try {
            // Each node found by the query contributes the value of one attribute as a combo item,
            // in document order, and one fixed item is appended last. If the XPath fails, the
            // stack trace is printed and only the fixed item is added.
            Object found = xpath.compile(strings[87]).
                    evaluate(storeDocument, XPathConstants.NODESET);
            NodeList analytes = (NodeList) found;
            for (int i = 0; i < analytes.getLength(); i++) {
                String key = new AttributeMap(analytes.item(i).getAttributes()).getString(strings[10]);
                analyteCombo.addItem(key);
            }
        }
        catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        analyteCombo.addItem(strings[85]);
    }

    /**
     * Creates panels for analyte parameters.
     */
    final void buildAnalyteTabs() {
        // Rebuilds one tab per analyte profile for selectedAnalyte, discarding the previous tabs
        // and their edits. The row counter is shared across all profiles, so each tab's rows
        // continue from the previous tab's final row.
        analyteTabs.removeAll();
        int row = 0;
        for (ChemicalProfile profile : Biochemistry.getAnalytes()) {
            FormPanel tab = new FormPanel(14, 6, 12, 12);
            analyteTabs.addTab(Dictionary.getLabel(profile.title), tab);
            // The threshold set for the selected analyte feeds both charts and every field below;
            // the charts are handed to the fields they should follow.
            Profile parameters = profile.thresholds.get(selectedAnalyte);
            ProfileChartPanel dispersionPanel = new ProfileChartPanel(this,
                    Dictionary.getLabel(profile.title), Dictionary.getUnits(profile.title), parameters,
                    getBackground());
            CurveChartPanel curveHolder = new CurveChartPanel(this,
                    Dictionary.getLabel(profile.title), parameters, getBackground());
            OptionBox paretoBox = new OptionBox(this, dispersionPanel);
            // Component names are profile code plus a suffix (and an index), and
            // applyAnalyteValues rebuilds exactly these keys, so any change to a name must be
            // mirrored there.
            paretoBox.setName(profile.code + strings[22]);
            tab.add(new JLabel(strings[55]), paretoBox, row, 0);
            paretoBox.addItem(strings[58]);
            paretoBox.addItem(strings[59]);
            // Only the low bit of type picks the option index, for example type 3 selects index 1.
            // On save the index itself becomes the new type, so the value written back is 0 or 1.
            paretoBox.selectIndex(parameters.type & 0x1);
            double[] categories = parameters.medianCoefficients;
            // Three median coefficient fields are always created; positions beyond the array's
            // length stay empty, and an empty field is left out of the map on save.
            for (int i = 0; i < 3; i++) {
                EditorNumericField catField = new EditorNumericField(this, 7,
                        new DecimalFormat(strings[11]), dispersionPanel);
                catField.setName(profile.code + strings[24] + i);
                if (i < categories.length) {
                    catField.setValue(categories[i]);
                }
                tab.add(new JLabel(indexLabel(i)), catField, row, i + 1);
            }
            EditorNumericField varianceField = new EditorNumericField(this, 2,
                    new DecimalFormat(strings[53]), dispersionPanel);
            varianceField.setName(profile.code + strings[23]);
            // logOffset is shown here, but applyAnalyteValues stores intValue() of the entered
            // number, so 2.7 is saved as 2.
            varianceField.setValue(parameters.logOffset);
            tab.add(new JLabel(""), varianceField, row, 8);
            row++;
            // weights 1 and 2; weight 0 is not shown
            double[] weights = parameters.weightCoefficients;
            tab.add(new JLabel(strings[56]), row, 0);
            // Only indices 1 and 2 get fields, matching applyAnalyteValues, which also writes only
            // those two weight coefficients and leaves index 0 unchanged.
            for (int i = 1; i < 3; i++) {
                EditorNumericField weightField = new EditorNumericField(this, 7,
                        new DecimalFormat(strings[60]), curveHolder);
                weightField.setName(profile.code + strings[25] + i);
                if (i < weights.length) {
                    weightField.setValue(weights[i]);
                }
                tab.add(new JLabel(indexedLabel('w', i)), weightField, row, i + 1);
            }
            row++;
            row++;
            // Lower and upper limits are written back with intValue(), so fractional input is
            // truncated, for example 12.9 becomes 12.
            EditorNumericField minField = new EditorNumericField(this, 3,
                    new DecimalFormat(strings[57]), dispersionPanel);
            minField.setName(profile.code + strings[26]);
            minField.setValue(parameters.lowerLimit);
            tab.add(new JLabel(strings[54]), minField, row, 0);
            EditorNumericField maxField = new EditorNumericField(this, 3,
                    new DecimalFormat(strings[57]), dispersionPanel);
            maxField.setName(profile.code + strings[21]);
            maxField.setValue(parameters.upperLimit);
            tab.add(new JLabel(strings[52]), maxField, row, 0);
            tab.add(new JLabel(strings[61]), row, 0);
            row++;
            // Both charts span the same four rows below the fields.
            tab.addMultiRow(dispersionPanel, row, row + 4, 0);
            tab.addMultiRow(curveHolder, row, row + 4, 0);
        }
        // pack() resizes the dialog to fit the rebuilt tabs.
        pack();
    }

    /**
     * Creates the reaction panel.
     */
    private void buildCompoundPanel() {
        // Items are AnalyteItem objects carrying a profile code as key and a dictionary label, one
        // per profile from Biochemistry.getAnalytes.
        AComboBox analyteCombo = new AComboBox();
        compoundPanel.add(new JLabel(strings[18]), analyteCombo, 1, 1);
        compoundPanel.add(new JLabel(" "), 1, 1);
        analyteCombo.addItemListener(new AnalyteSelectionListener(this, analyteCombo));
        compoundPanel.add(new JLabel(strings[19]), 2, 1);
        compoundPanel.add(compoundDetailPanel, 3, 1);
        for (ChemicalProfile profile : Biochemistry.getAnalytes()) {
            AnalyteItem item = new AnalyteItem(this);
            item.key = profile.code;
            item.label = Dictionary.getLabel(profile.title);
            analyteCombo.addItem(item);
        }
    }

    /**
     * Creates panels for reaction parameters.
     */
    final void buildCompoundDetails() {
        // Rebuilds the compound details for selectedPartner: one row per distinct analyte key
        // found in storeDocument, with three curve parameters each.
        compoundDetailPanel.removeAll();
        try {
            Object analytesFound = xpath.compile(strings[82]).
                    evaluate(storeDocument, XPathConstants.NODESET);
            // The TreeSet removes duplicate keys and sorts them, so nodes keyed B, A, B give rows
            // A then B. applyCompoundValues builds the same set again to match field names.
            TreeSet<String> analytes = new TreeSet<String>();
            NodeList analyteList = (NodeList) analytesFound;
            for (int i = 0; i < analyteList.getLength(); i++) {
                Node node = analyteList.item(i);
                analytes.add(new AttributeMap(node.getAttributes()).getString(strings[10]));
            }
            int row = 0;
            ChemicalProfile target = Biochemistry.analytes.get(selectedPartner);
            for (String analyte : analytes) {
                compoundDetailPanel.add(new JLabel(analyte), row, 0);
                // A missing curve for an analyte, or a short values array, leaves those fields
                // empty rather than failing.
                ParameterSet parameters = target.curves.get(analyte);
                for (int i = 0; i < 3; i++) {
                    EditorNumericField parameterField = new EditorNumericField(this, 6,
                            new DecimalFormat(strings[17]));
                    // Field names are analyte key plus suffix plus index, the keys
                    // applyCompoundValues reads.
                    parameterField.setName(analyte + strings[83] + i);
                    if (parameters != null && i < parameters.values.length) {
                        parameterField.setValue(parameters.values[i]);
                    }
                    compoundDetailPanel.add(new JLabel(indexLabel(i)), parameterField, row, i + 1);
                }
                row++;
            }
        }
        catch (XPathExpressionException e) {
            e.printStackTrace();
        }
        pack();
    }

    /**
     * Creates the condition panel.
     */
    private void buildConditionPanel() {
        // Items are the Condition values from Biochemistry.conditions; the listener is attached
        // first, as in the other selectors.
        AComboBox conditionCombo = new AComboBox();
        conditionPanel.add(new JLabel(strings[20]), conditionCombo, 1, 1);
        conditionPanel.add(new JLabel(" "), 1, 1);
        conditionCombo.addItemListener(new SetSelectionListener(this, conditionCombo));
        conditionPanel.add(conditionDetailPanel, 2, 1);
        for (Condition condition : Biochemistry.conditions) {
            conditionCombo.addItem(condition);
        }
    }

    /**
     * Creates panels for condition parameters.
     */
    final void buildConditionDetails() {
        // Rebuilds the condition details for selectedCondition: per analyte, two polynomial
        // coefficients and an offset, then an analyte-by-analyte rate matrix and a chart.
        conditionDetailPanel.removeAll();
        GaussianChartPanel dispersionHolder = new GaussianChartPanel(this, selectedCondition,
                getBackground());
        JLabel conditionLabel = new JLabel(strings[16] + selectedCondition + strings[14]);
        conditionLabel.setFont(conditionLabel.getFont().deriveFont(14.0f));
        conditionDetailPanel.add(conditionLabel, 0, 0);
        int row = 1;
        for (ChemicalProfile profile : Biochemistry.getAnalytes()) {
            JLabel analyteLabel = new JLabel(Dictionary.getLabel(profile.title));
            analyteLabel.setFont(analyteLabel.getFont().deriveFont(14.0f));
            conditionDetailPanel.add(analyteLabel, row, 0);
            // When an analyte has no profile for this condition, one is created here, so just
            // showing a condition can add profiles to the model.
            Polynomial polynomial = profile.conditionProfiles.get(selectedCondition);
            if (polynomial == null) {
                polynomial = profile.addConditionProfile(
                        selectedCondition);
            }
            double[] coefficients = polynomial.coefficients;
            conditionDetailPanel.add(new JLabel(strings[15]), row, 1);
            for (int i = 0; i < 2; i++) {
                EditorNumericField parameterField = new EditorNumericField(this, 8,
                        new DecimalFormat(strings[11]), dispersionHolder);
                // Fields are named profile code plus suffix plus index (or a second suffix for the
                // offset), the keys applyConditionValues looks up.
                parameterField.setName(profile.code + strings[8] + i);
                if (i < coefficients.length) {
                    parameterField.setValue(coefficients[i]);
                }
                conditionDetailPanel.add(new JLabel(indexLabel(i)), parameterField, row, i + 2);
            }
            EditorNumericField parameterField = new EditorNumericField(this, 7,
                    new DecimalFormat(strings[17]), dispersionHolder);
            parameterField.setName(profile.code + strings[7]);
            parameterField.setValue(polynomial.offset);
            conditionDetailPanel.add(new JLabel(strings[12]), parameterField, row, 5);
            row++;
        }
        row++;
        conditionDetailPanel.add(new JLabel(" "), row++, 0);
        JLabel outputsLabel = new JLabel(strings[13]);
        outputsLabel.setFont(outputsLabel.getFont().deriveFont(14.0f));
        conditionDetailPanel.add(outputsLabel, row++, 0);
        // Matrix headers and cells start at column 10, one column per analyte, in getAnalytes
        // order.
        int column = 10;
        for (ChemicalProfile profile : Biochemistry.getAnalytes()) {
            conditionDetailPanel.add(new JLabel(Dictionary.getLabel(profile.title)), row, column++);
        }
        row++;
        // The matrix size comes from getAnalyteNames, while the loops walk getAnalytes; both must
        // give the same count or the array index goes out of range.
        int size = Biochemistry.getAnalyteNames().size();
        EditorNumericField[][] matrix = new EditorNumericField[size][size];
        int i = 0;
        for (ChemicalProfile profile1 : Biochemistry.getAnalytes()) {
            conditionDetailPanel.add(new JLabel(Dictionary.getLabel(profile1.title)), row, 0);
            int j = 0;
            column = 10;
            for (ChemicalProfile profile2 : Biochemistry.getAnalytes()) {
                EditorNumericField rateField = new EditorNumericField(this, 6,
                        new DecimalFormat(strings[17]));
                // Row i belongs to profile1 and column j to profile2. The name puts profile2's
                // code first, matching the rate lookup and the saved key order in
                // applyConditionValues.
                rateField.setName(strings[6] + profile2.code + "" + profile1.code);
                // When RateTable has no rate for the pair and throws IllegalStateException, the
                // field stays empty; on save, applyConditionValues then stores 0 for it.
                try {
                    rateField.setValue(RateTable.getRate(profile2.code,
                            profile1.code, selectedCondition));
                }
                catch (IllegalStateException e) {
                    // the field stays empty
                }
                conditionDetailPanel.add(rateField, row, column++);
                // Diagonal cells (an analyte with itself) are shown but read-only; their value is
                // still saved, because savePanelValues collects every field.
                if (i == j) {
                    rateField.setEditable(false);
                }
                matrix[i][j++] = rateField;
            }
            row++;
            i++;
        }
        // Each off-diagonal cell gets its mirror across the diagonal as parent, so cell [1][2] is
        // linked to [2][1]; this runs after the whole matrix exists because the mirror of an early
        // cell is created later.
        for (int k = 0; k < size; k++) {
            for (int m = 0; m < size; m++) {
                if (m != k) {
                    matrix[k][m].setParent(matrix[m][k]);
                }
            }
        }
        // The chart is added once below the matrix and was given to every coefficient and offset
        // field above.
        conditionDetailPanel.add(dispersionHolder, row, 1);
        pack();
    }

    /**
     * Creates the settings panel.
     */
    private void buildSettingsPanel() {
        OptionBox optionsBox;
        // Index 0 of this option box means short term and index 1 long term, as set from
        // Settings.getTerm below and read back as non-zero in applySettingsValues.
        optionsBox = new OptionBox(this);
        optionsBox.setName(strings[44]);
        settingsPanel.add(new JLabel(strings[77]), optionsBox, 1, 1);
        settingsPanel.add(new JLabel(" "), 1, 1);
        optionsBox.addItem(strings[69]);
        optionsBox.addItem(strings[67]);
        JLabel weightLabel = new JLabel(strings[70]);
        weightLabel.setFont(weightLabel.getFont().deriveFont(14.0f));
        settingsPanel.add(weightLabel, 3, 1);
        // The settings fields are created first and filled from Settings only at the end, after
        // layout.
        EditorNumericField lowerWeightBound, upperWeightBound;
        lowerWeightBound = new EditorNumericField(this, 4, new DecimalFormat(strings[79]));
        upperWeightBound = new EditorNumericField(this, 4, new DecimalFormat(strings[79]));
        lowerWeightBound.setName(strings[46]);
        upperWeightBound.setName(strings[43]);
        settingsPanel.add(new JLabel(strings[66]), 4, 1);
        settingsPanel.add(new JLabel(strings[80]), lowerWeightBound, 4, 2);
        settingsPanel.add(new JLabel(strings[75]), upperWeightBound, 4, 3);
        EditorNumericField weightFactorField;
        weightFactorField = new EditorNumericField(this, 4, new DecimalFormat(strings[65]));
        weightFactorField.setName(strings[45]);
        settingsPanel.add(new JLabel(strings[78]), 5, 1);
        settingsPanel.add(new JLabel(strings[63]), weightFactorField, 5, 2);
        EditorNumericField calibrationField, selectionField;
        calibrationField = new EditorNumericField(this, 4, new DecimalFormat(strings[65]));
        selectionField = new EditorNumericField(this, 4, new DecimalFormat(strings[79]));
        calibrationField.setName(strings[47]);
        selectionField.setName(strings[49]);
        settingsPanel.add(new JLabel(strings[74]), 6, 1);
        settingsPanel.add(new JLabel(strings[80]), calibrationField, 6, 2);
        settingsPanel.add(new JLabel(strings[75]), selectionField, 6, 3);
        EditorNumericField meanField, maxField;
        meanField = new EditorNumericField(this, 4, new DecimalFormat(strings[76]));
        maxField = new EditorNumericField(this, 4, new DecimalFormat(strings[76]));
        meanField.setName(strings[51]);
        maxField.setName(strings[48]);
        settingsPanel.add(new JLabel(strings[72]), 7, 1);
        settingsPanel.add(new JLabel(strings[64]), meanField, 7, 2);
        settingsPanel.add(new JLabel(strings[73]), maxField, 7, 3);
        settingsPanel.add(new JLabel(" "), 8, 1);
        settingsPanel.add(new JLabel(strings[68]), 9, 1);
        settingsPanel.add(new JLabel(strings[62]), 10, 1);
        // Four week fields exist, named with a suffix plus index 0 to 3; the fill loop runs over
        // Settings.hcWeeks.length, which must not be more than four.
        EditorNumericField[] weekFields = new EditorNumericField[4];
        for (int i = 0; i < 4; i++) {
            weekFields[i] = new EditorNumericField(this, 9, new DecimalFormat(strings[71]));
            weekFields[i].setName(strings[50] + i);
            settingsPanel.add(new JLabel(indexLabel(i)), weekFields[i], 10 + i, 2);
        }
        boolean longTerm = Settings.getTerm();
        optionsBox.selectIndex(longTerm ? 1 : 0);
        lowerWeightBound.setValue(Settings.weightBounds[0]);
        upperWeightBound.setValue(Settings.weightBounds[1]);
        weightFactorField.setValue(Settings.getWeightFactor());
        calibrationField.setValue(Settings.scaleFactors[0]);
        selectionField.setValue(Settings.scaleFactors[1]);
        meanField.setValue(Settings.riskTruncations[0]);
        maxField.setValue(Settings.riskTruncations[1]);
        for (int i = 0; i < Settings.hcWeeks.length; i++) {
            weekFields[i].setValue(Settings.hcWeeks[i]);
        }
    }

    /**
     * Checks whether any field or option box of the specified panel was changed.
     *
     * @param panel the parameter panel
     * @return {@code true} if data changed, {@code false} otherwise
     */
    private boolean isModified(JPanel panel) {
        // Only the components returned by getComponents, the panel's direct children, are checked;
        // it returns at the first edited field or changed option box.
        for (Component component : panel.getComponents()) {
            if (component instanceof EditorNumericField) {
                if (((EditorNumericField) component).isEdited()) {
                    return true;
                }
            }
            if (component instanceof OptionBox) {
                if (((OptionBox) component).isChanged()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Goes through tabs containing parameter panels and enters their values
     * into the specified map.
     *
     * @param panel the tab panel
     * @param name  the key of the entry in the map
     * @param map   the map to write entries back into
     * @return {@code true} if any tab changed, {@code false} otherwise
     */
    boolean saveTabs(JTabbedPane panel, String name,
            HashMap<String, HashMap<String, Double>> map) {
        // Every tab is saved, with no early exit, so all changed tabs reach the map even after one
        // has reported a change. All tabs share the same selection key, so they fill one inner
        // map.
        boolean changed = false;
        for (int i = 0; i < panel.getTabCount(); i++) {
            JPanel tab = (JPanel) panel.getComponentAt(i);
            boolean tabChanged = savePanelValues(tab, name, map);
            if (tabChanged) {
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Reads the components of the specified panel and enters values, if any, into the
     * specified maps.
     *
     * @param panel the tab panel
     * @param name  the key of the entry in the map
     * @param map   the map to write entries back into
     * @return {@code true} if data changed, {@code false} otherwise
     */
    boolean savePanelValues(JPanel panel, String name,
            HashMap<String, HashMap<String, Double>> map) {
        // An unmodified panel adds nothing. A modified one has every field copied, edited or not,
        // so the apply methods find a complete set of keys.
        if (isModified(panel)) {
            HashMap<String, Double> tabMap = map.get(name);
            if (tabMap == null) {
                // The inner map is created on first use and reused afterwards, so later saves for
                // the same selection overwrite earlier values key by key.
                tabMap = new HashMap<String, Double>();
                map.put(name, tabMap);
            }
            for (Component component : panel.getComponents()) {
                if (component instanceof EditorNumericField) {
                    String key = component.getName();
                    try {
                        tabMap.put(key, ((EditorNumericField) component).getDoubleValue());
                    }
                    catch (ParseException e) {
                        // not included if parse error occurs
                    }
                }
                if (component instanceof OptionBox) {
                    // Option boxes are stored as their selected index converted to a double, for
                    // example index 1 becomes 1.0.
                    tabMap.put(component.getName(), (double) ((OptionBox) component).getSelectedIndex());
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Enters the parameter values into data objects entered in memory.
     * This method is called by {@code onOK} if
     * any changes were made.
     *
     * @return {@code true} if data could be successfully
     *         entered, {@code false} otherwise
     */
    final boolean applyAnalyteValues() {
        // For each saved analyte key, every profile's threshold set for that key is updated from
        // fields named with that profile's code; a missing key leaves the model value as it was.
        for (String key : analyteValues.keySet()) {
            HashMap<String, Double> parameters = analyteValues.get(key);
            for (ChemicalProfile categories : Biochemistry.getAnalytes()) {
                Profile target = categories.thresholds.get(key);
                Double interpretation = parameters.get(categories.code + strings[22]);
                if (interpretation != null) {
                    // The stored option index becomes the type, so any bits above the lowest one
                    // that the old type held are replaced.
                    target.type = interpretation.intValue();
                }
                Double parameter;
                for (int i = 0; i < 3; i++) {
                    parameter = parameters.get(categories.code + strings[24] + i);
                    if (parameter != null) {
                        target.medianCoefficients[i] = parameter;
                    }
                }
                parameter = parameters.get(categories.code + strings[23]);
                if (parameter != null) {
                    target.logOffset = parameter.intValue();
                }
                // coefficient 0 is not entered
                for (int i = 1; i < 3; i++) {
                    parameter = parameters.get(categories.code + strings[25] + i);
                    if (parameter != null) {
                        target.weightCoefficients[i] = parameter;
                    }
                }
                parameter = parameters.get(categories.code + strings[26]);
                if (parameter != null) {
                    target.lowerLimit = parameter.intValue();
                }
                parameter = parameters.get(categories.code + strings[21]);
                if (parameter != null) {
                    target.upperLimit = parameter.intValue();
                }
            }
        }
        return true;
    }

    /**
     * Enters the parameter values into data objects entered in memory.
     * This method is called by {@code onOK} if
     * any changes were made.
     *
     * @return {@code true} if data could be successfully
     *         entered, {@code false} otherwise
     */
    private boolean applyCompoundValues() {
        // The saved keys are partner analyte keys into Biochemistry.analytes; the output key set
        // is queried again for each partner, exactly as in buildCompoundDetails.
        for (String key : compoundValues.keySet()) {
            HashMap<String, Double> parameters = compoundValues.get(key);
            try {
                Object analytesFound = xpath.compile(strings[82]).
                        evaluate(storeDocument, XPathConstants.NODESET);
                TreeSet<String> nodeNames = new TreeSet<String>();
                NodeList analyteList = (NodeList) analytesFound;
                for (int i = 0; i < analyteList.getLength(); i++) {
                    Node node = analyteList.item(i);
                    String nodeKey = new AttributeMap(node.getAttributes()).getString(strings[10]);
                    nodeNames.add(nodeKey);
                }
                ChemicalProfile participant = Biochemistry.analytes.get(key);
                for (String outputKey : nodeNames) {
                    ParameterSet outputSet = participant.curves.get(outputKey);
                    // A missing curve is created with addCurve, so saving can add curves to the
                    // model.
                    if (outputSet == null) {
                        outputSet = participant.addCurve(outputKey);
                    }
                    for (int i = 0; i < 3; i++) {
                        Double parameterValue = parameters.get(outputKey + strings[83] + i);
                        if (parameterValue != null) {
                            // The values array is created or grown only as far as the highest
                            // index written. With values null and parameters at indices 1 and 2,
                            // index 1 makes a length-2 array and index 2 grows it to 3, copying
                            // the old entries; slots never written stay 0.
                            if (outputSet.values == null) {
                                outputSet.values = new double[i + 1];
                            }
                            else {
                                if (i >= outputSet.values.length) {
                                    double[] old = outputSet.values;
                                    outputSet.values = new double[i + 1];
                                    System.arraycopy(old, 0, outputSet.values, 0, old.length);
                                }
                            }
                            outputSet.values[i] = parameterValue;
                        }
                    }
                }
            }
            catch (XPathExpressionException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Enters the parameter values into data objects entered in memory.
     * This method is called by {@code onOK} if
     * any changes were made.
     *
     * @return {@code true} if data could be entered successfully,
     *         {@code false} otherwise
     */
    final boolean applyConditionValues() {
        // Saved keys are condition names, mapped back with Condition.fromKey; the analyte list
        // comes from secondaryStoreDocument and is reread for each condition.
        for (String key : conditionValues.keySet()) {
            HashMap<String, Double> parameters = conditionValues.get(key);
            try {
                Object profilesFound = xpath.compile(strings[9]).
                        evaluate(secondaryStoreDocument, XPathConstants.NODESET);
                NodeList analyteList = (NodeList) profilesFound;
                ArrayList<String> currentAnalytes = new ArrayList<String>();
                for (int i = 0; i < analyteList.getLength(); i++) {
                    Node node = analyteList.item(i);
                    String nodeKey = new AttributeMap(node.getAttributes()).getString(strings[10]);
                    currentAnalytes.add(nodeKey);
                }
                for (String analyserKey : currentAnalytes) {
                    // The polynomial is looked up, not created, so it relies on
                    // buildConditionDetails having made profiles for this condition.
                    Polynomial polynomial = Biochemistry.analytes.get(analyserKey).
                            conditionProfiles.get(Condition.fromKey(key));
                    for (int i = 0; i < 2; i++) {
                        Double parameter = parameters.get(analyserKey + strings[8] + i);
                        if (parameter != null) {
                            polynomial.coefficients[i] = parameter;
                        }
                    }
                    Double parameter = parameters.get(analyserKey + strings[7]);
                    if (parameter != null) {
                        polynomial.offset = parameter;
                    }
                }
                // rates between every pair of analytes, missing ones are zero
                for (String analyteKey : currentAnalytes) {
                    for (String outputKey : currentAnalytes) {
                        Double rate = parameters.get(
                                strings[6] + analyteKey + "" + outputKey);
                        if (rate == null) {
                            rate = 0.0d;
                        }
                        RateTable.setRate(analyteKey, outputKey,
                                Condition.fromKey(key), rate.doubleValue());
                    }
                }
            }
            catch (XPathExpressionException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Enters the parameter values into data objects entered in memory.
     * This method is called by {@code onOK} if
     * any changes were made.
     *
     * @return {@code true} if data could be successfully
     *         entered, {@code false} otherwise
     */
    private boolean applySettingsValues() {
        // Settings are saved under the empty key by onOK, and a null map means the settings panel
        // was not saved, so nothing changes.
        HashMap<String, Double> parameters = settingsValues.get("");
        if (parameters == null) {
            return true;
        }
        Double param = parameters.get(strings[44]);
        // A non-zero option index means long term.
        Settings.term = param.doubleValue() != 0.0;
        // Each lookup expects its key to be present, which holds because savePanelValues stores
        // every field once the panel counts as modified.
        Settings.weightBounds[0] = parameters.get(strings[46]);
        Settings.weightBounds[1] = parameters.get(strings[43]);
        Settings.weightFactor = parameters.get(strings[45]);
        Settings.scaleFactors[0] = parameters.get(strings[47]);
        Settings.scaleFactors[1] = parameters.get(strings[49]);
        // The risk truncations are stored with intValue(), so 2.9 becomes 2.
        Settings.riskTruncations[0] = parameters.get(strings[51]).intValue();
        Settings.riskTruncations[1] = parameters.get(strings[48]).intValue();
        for (int i = 0; i < 4; i++) {
            Settings.hcWeeks[i] = parameters.get(strings[50] + i);
        }
        return true;
    }

    /**
     * Called if the user hits the OK button. Saves the changed
     * parameters.
     */
    @Override
    public void onOK() {
        try {
            boolean tempValue;
            // First, each panel's current entries go into the value maps. Compound changes set
            // analyteModified, so they are saved along with the analyte values in the parameter
            // document.
            tempValue = saveTabs(analyteTabs, selectedAnalyte, analyteValues);
            if (tempValue) {
                analyteModified = true;
            }
            tempValue = savePanelValues(compoundDetailPanel, selectedPartner, compoundValues);
            if (tempValue) {
                analyteModified = true;
            }
            tempValue = savePanelValues(conditionDetailPanel, selectedCondition.name(),
                    conditionValues);
            if (tempValue) {
                conditionModified = true;
            }
            // Settings use a local flag, while the analyte and condition flags are fields and stay
            // set after they are first raised.
            boolean settingsModified = savePanelValues(settingsPanel, "", settingsValues);
            if (analyteModified || conditionModified || settingsModified) {
                // The entry dialog supplies the short and long texts stored with each saved
                // document; when it is cancelled, the edits are neither applied nor saved, and
                // super.onOK still runs.
                EntryDialog dialog = new EntryDialog(this);
                dialog.setVisible(true);
                if (!dialog.isCancelled()) {
                    // All four apply steps update the in-memory objects before any document is
                    // built and saved; a false result would end onOK before saving.
                    tempValue = applyAnalyteValues();
                    if (!tempValue) {
                        return;
                    }
                    tempValue = applyCompoundValues();
                    if (!tempValue) {
                        return;
                    }
                    tempValue = applyConditionValues();
                    if (!tempValue) {
                        return;
                    }
                    tempValue = applySettingsValues();
                    if (!tempValue) {
                        return;
                    }
                    // Documents are saved in the order parameters, conditions, settings. A failed
                    // save shows an error and returns without super.onOK, while earlier saves in
                    // this sequence remain stored.
                    if (analyteModified) {
                        Document document = Store.toParameterDocument();
                        try {
                            DocumentStore.saveDocument(strings[5], dialog.getShortText(),
                                    dialog.getLongText(), document);
                        }
                        catch (Exception e) {
                            JOptionPane.showMessageDialog(this, e.getMessage(),
                                    getTitle(), JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }
                    if (conditionModified) {
                        Document document = Store.toConditionDocument();
                        try {
                            DocumentStore.saveDocument(strings[4], dialog.getShortText(),
                                    dialog.getLongText(), document);
                        }
                        catch (Exception e) {
                            JOptionPane.showMessageDialog(this, e.getMessage(),
                                    getTitle(), JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }
                    if (settingsModified) {
                        Document document = Settings.toDocument();
                        try {
                            DocumentStore.saveDocument(strings[3], dialog.getShortText(),
                                    dialog.getLongText(), document);
                        }
                        catch (Exception e) {
                            JOptionPane.showMessageDialog(this, e.getMessage(),
                                    getTitle(), JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                    }
                }
            }
            // Reached when nothing changed, when the entry dialog was cancelled, or after all
            // needed saves succeeded.
            super.onOK();
        }
        catch (Exception e) {
            // Any other exception, including one from a save step, is shown as an error message
            // and super.onOK is skipped.
            JOptionPane.showMessageDialog(this, e.getMessage(), getTitle(),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Activates the dialog stand-alone.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Errors while building or showing the dialog are printed, and the process then ends with
        // status 0.
        try {
            Editor dialog = new Editor();
            dialog.setVisible(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    /**
     * Creates a label for the specified index value.
     *
     * @param index the index
     * @return the label text
     */
    private static String indexLabel(int index) {
        // Label made of one table string, the index, and a closing table string.
        return new StringBuilder(strings[81]).append(index).append(strings[2]).toString();
    }

    /**
     * Creates a label for the specified letter.
     *
     * @param letter the letter
     * @return the label text
     */
    private static String letterLabel(char letter) {
        // Same pattern as indexLabel, with a character in place of the index.
        return new StringBuilder(strings[81]).append(letter).append(strings[2]).toString();
    }

    /**
     * Creates a label for the specified letter and index.
     *
     * @param letter the letter
     * @param index  the index
     * @return the label text
     */
    private static String indexedLabel(char letter, int index) {
        // Label built from the letter and the index between table strings, as used for the weight
        // fields.
        return new StringBuilder(strings[1]).append(letter).
                append(strings[0]).append(index).append(strings[2]).toString();
    }

    /**
     * Text constants indexed across the class for labels, component-name suffixes, property keys,
     * XPath expressions and document names; filled once by the static initializer.
     */
    static private final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", ""
        };
        // Decodes each entry into the same index, so strings has exactly as many entries as
        // encoded.
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            strings[n] = decode(encoded[n]);
        }
    }

    /**
     * Restores an encoded string constant.
     *
     * @param encoded the encoded text
     * @return the decoded text
     */
    private static String decode(String encoded) {
        // Each character is XORed with one of five fixed keys chosen by its position modulo 5, so
        // positions 0, 5, 10 and so on share a key. Running the same XOR again would restore the
        // input.
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        // The result is interned, so equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
