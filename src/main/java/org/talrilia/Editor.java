/*
 * Builds a non-modal Swing dialog for editing calibration data. The data comes from two XML
 * documents that CalibrationStore parses at startup. Each of the three tabs pairs a combo box with
 * a detail panel that is rebuilt from XPath queries and CalibrationStore objects whenever a
 * build*Details method runs, and each rebuild reads the matching selected* field. Every numeric
 * field is named after its substance plus a suffix and index, and the apply methods rebuild the
 * same names to find the edited values. On OK, edited panels are copied into per-selection value
 * maps, then, if the user confirms, written into CalibrationStore and saved to two files.
 */
package org.talrilia;

import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.MiroriaTheme;
import com.miroria.api.utils.AttributeMap;
import com.miroria.api.utils.XSDDocReader;
import com.incors.plaf.kunststoff.KunststoffLookAndFeel;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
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
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.hs.formlayout.FormPanel;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Editor extends BasicDialog {

	/**
	 * Current selection of each tab, read by the matching build*Details method and by onOK; it
	 * must be set before a detail panel is built, because every lookup below is keyed on it.
	 */
	String selectedKey;
	String selectedCategory;
	String selectedCondition;
	
	/**
	 * Type and category tabs query dataDoc, the condition tab queries conditionDoc; a failed read
	 * in the constructor is only printed, so these can stay unset.
	 */
	Document dataDoc;
	Document conditionDoc;
	
	FormPanel typePanel = new FormPanel(6,6,12,12);
	/**
	 * Detail panels are emptied and refilled on each rebuild; hasEditedFields and saveValues scan
	 * only their direct children, so fields must be added straight to these panels.
	 */
	FormPanel typeDetailPanel = new FormPanel(14,10,12,12);
	FormPanel categoryPanel = new FormPanel(6,6,12,12);
	FormPanel categoryDetailPanel = new FormPanel(14,6,12,12);
	FormPanel conditionPanel = new FormPanel(6,6,12,12);
	FormPanel conditionDetailPanel = new FormPanel(14,6,12,12);
	
	/**
	 * Outer key is the selection a panel showed when saved (type key, category name or condition
	 * name); inner map goes from field name to parsed value. saveValues fills these and the apply
	 * methods read them.
	 */
	HashMap<String,HashMap<String,Double>> typeValues = new HashMap<String,HashMap<String,Double>>();
	HashMap<String,HashMap<String,Double>> categoryValues = new HashMap<String,HashMap<String,Double>>();
	HashMap<String,HashMap<String,Double>> conditionValues = new HashMap<String,HashMap<String,Double>>();
	XPath xpath = XPathFactory.newInstance().newXPath();
	/**
	 * Set only by saveValues when a panel has an edited field; onOK clears it first, so it
	 * reflects just the current OK press.
	 */
	private boolean modified;
	
	public Editor() {
		super(AGlobal.getFrame(), strings[47], false);	
		try {
			// The connection fetched after loading properties is closed at once; an SQLException
			// is swallowed so the dialog still opens.
			AProperties.load(0);
			AGlobal.getConnection().close();
		} catch (SQLException e1) {
		}
		String lafClass = AProperties.get(strings[55], strings[45]);
		String lafTheme = AProperties.get(strings[57], strings[49]);
		// The theme is installed before any look and feel is chosen, so a Metal-based look picks
		// it up when it is set below.
		MetalLookAndFeel.setCurrentTheme(new MiroriaTheme(lafTheme));
		new KunststoffLookAndFeel();	
		UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
		// Installed looks are matched by display name, ignoring case; the first match is applied
		// and the loop stops whether or not setting it succeeds, leaving the previous look on
		// failure.
		for (UIManager.LookAndFeelInfo info : infos) {
			if (info.getName().equalsIgnoreCase(lafClass)) {
				try {
					UIManager.setLookAndFeel(info.getClassName());
					// Components already created, including this dialog, are refreshed to the
					// newly set look.
					SwingUtilities.updateComponentTreeUI(this);
					break;
				} catch (Exception e2) {
					break;
				}
			}
		}		
		try {
			dataDoc = XSDDocReader.read(new FileInputStream(new File(strings[50])), strings[48]);
			conditionDoc = XSDDocReader.read(new FileInputStream(new File(strings[51])), strings[52]);
			// Fills CalibrationStore.substances, which every detail builder and apply method looks
			// up by substance name.
			CalibrationStore.parseDocuments(dataDoc, conditionDoc);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		// Tabs are added before their build methods fill them; pack then sizes the dialog to the
		// finished contents.
		JTabbedPane tabs = new JTabbedPane();
		add(tabs,strings[46]);
		tabs.addTab(strings[56],typePanel);
		buildTypeTab();
		tabs.addTab(strings[54],categoryPanel);
		buildCategoryTab();
		tabs.addTab(strings[53],conditionPanel);
		buildConditionTab();
		pack();
	}

	private void buildTypeTab() {
		final AComboBox comboBox = new AComboBox();
		typePanel.add(new JLabel(strings[36]),comboBox,1,1);
		typePanel.add(new JLabel(" "), 1, 1);
		// The listener gets this dialog and the combo box, which lets it update selection state
		// and call the package-visible builders.
		comboBox.addItemListener(new AnalyserSelectionListener(this, comboBox));
		typePanel.add(new JLabel(strings[35]),2,1);
		typePanel.add(typeDetailPanel,3,1);
		try {
		XPath x = xpath;
		XPathExpression compile = x.compile(strings[34]);
		Object evaluate = compile.evaluate(dataDoc, XPathConstants.NODESET);
		NodeList nodes = (NodeList) evaluate;
		// One combo entry per matching node; repeated names are kept here, unlike the category
		// tab.
		for (int i=0; i<nodes.getLength(); i++) {
			Node node = nodes.item(i);
			AttributeMap attr = new AttributeMap(node.getAttributes());
			String name = attr.getString(strings[7]);
			comboBox.addItem(name);
		}
		} catch (XPathExpressionException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Lays out five rows per matching substance: heading, coefficients with x coefficient and
	 * power, correction, adjustment, and minimum/maximum. Row trace: heading at 0, coefficients 1,
	 * correction 2, adjustment 3, limits 4, so two substances use rows 0 to 9.
	 */
	final void buildTypeDetails() {
		typeDetailPanel.removeAll();
		try {
			XPath x = xpath;
			XPathExpression compile = x.compile(strings[0]+selectedKey+strings[2]);
			Object evaluate = compile.evaluate(dataDoc, XPathConstants.NODESET);
			NodeList nodes = (NodeList) evaluate;
			int row = 0;
			for (int j=0; j<nodes.getLength(); j++) {
				Node node = nodes.item(j);
				AttributeMap attr = new AttributeMap(node.getAttributes());
				String name = attr.getString(strings[7]);
				JLabel label = new JLabel(name);
				label.setFont(label.getFont().deriveFont(14f));
				typeDetailPanel.add(label, row++, 0);
				// Precondition: the store holds an entry for every name the query returns, with
				// Parameters under selectedKey.
				Parameters parameters = CalibrationStore.substances.get(name).parameters.get(selectedKey);
				double[] a = parameters.coefficients;
				typeDetailPanel.add(new JLabel(strings[21]), row, 0);
				// Three coefficient fields in columns 1 to 3; a field is filled only if the array
				// has that index, so a two-element array leaves the third field blank.
				for (int i=0; i<3; i++) {
					FormattedNumericField field = new FormattedNumericField(this, 7, new DecimalFormat(strings[23]));
					// This name is the key applyTypeValues rebuilds with the same suffix, so both
					// places must use matching suffixes.
					field.setName(name+strings[1]+i);
					if (i<a.length) field.setValue(a[i]);
					typeDetailPanel.add(new JLabel(formatIndex(i)), field, row, i+1);
				}
				FormattedNumericField field = new FormattedNumericField(this, 4, new DecimalFormat(strings[12]));
				field.setName(name+strings[5]);
				field.setValue(parameters.xCoefficient);
				// x coefficient goes in column 5 and power in column 6; column 4 stays empty on
				// this row.
				typeDetailPanel.add(new JLabel(formatLetter('x')), field, row, 5);
				FormattedNumericField field2 = new FormattedNumericField(this, 2, new DecimalFormat(strings[16]));
				field2.setName(name+strings[4]);
				field2.setValue(parameters.power);
				typeDetailPanel.add(new JLabel(strings[20]), field2, row, 6);
				row++;
				double[] f = parameters.correction;
				typeDetailPanel.add(new JLabel(strings[15]),row,0);
				// Correction and adjustment show only indices 1 and 2; index 0 is neither
				// displayed nor written back.
				for (int i=1; i<3; i++) {
					FormattedNumericField fField = new FormattedNumericField(this, 7, new DecimalFormat(strings[17]));
					fField.setName(name+strings[3]+i);
					if (i<f.length) fField.setValue(f[i]);
					typeDetailPanel.add(new JLabel(formatIndex(i)), fField, row, i+1);
				}
				row++;
				double[] g = parameters.adjustment;
				typeDetailPanel.add(new JLabel(strings[22]),row,0);
				for (int i=1; i<3; i++) {
					FormattedNumericField gField = new FormattedNumericField(this, 6, new DecimalFormat(strings[17]));
					gField.setName(name+strings[8]+i);
					if (i<g.length) gField.setValue(g[i]);
					typeDetailPanel.add(new JLabel(formatIndex(i)), gField, row, i+1);
				}
				row++;
				FormattedNumericField dField = new FormattedNumericField(this, 3, new DecimalFormat(strings[13]));
				dField.setName(name+strings[6]);
				// Minimum and maximum share one format, but applyTypeValues stores them with
				// intValue, truncating an entry such as 12.7 to 12.
				dField.setValue(parameters.minimum);
				typeDetailPanel.add(new JLabel(strings[18]),row,0);
				typeDetailPanel.add(dField,row,1);
				FormattedNumericField eField = new FormattedNumericField(this, 3, new DecimalFormat(strings[13]));
				eField.setName(name+strings[9]);
				eField.setValue(parameters.maximum);
				typeDetailPanel.add(new JLabel(strings[14]),eField,row,1);
				typeDetailPanel.add(new JLabel(strings[19]),row,1);
				row++;
			}			
		} catch (XPathExpressionException e1) {
			e1.printStackTrace();
		}
		// Resizes the dialog to fit the new number of rows.
		pack();
	}

	private void buildCategoryTab() {
		final AComboBox comboBox = new AComboBox();
		categoryPanel.add(new JLabel(strings[59]),comboBox,1,1);
		categoryPanel.add(new JLabel(" "), 1, 1);
		comboBox.addItemListener(new AnalyteItemListener(this, comboBox));
		categoryPanel.add(new JLabel(strings[60]),2,1);
		categoryPanel.add(categoryDetailPanel,3,1);
		try {
			XPath x = xpath;
			XPathExpression compile = x.compile(strings[58]);
			Object evaluate = compile.evaluate(dataDoc, XPathConstants.NODESET);
			NodeList nodes = (NodeList) evaluate;
			// The set drops repeated names, so each appears once in the order of its first node.
			HashSet<String> set = new HashSet<String>();
			for (int i=0; i<nodes.getLength(); i++) {
				Node node = nodes.item(i);
				AttributeMap attr = new AttributeMap(node.getAttributes());
				String name = attr.getString(strings[7]);
				if (!set.contains(name)) {
					set.add(name);
					comboBox.addItem(name);
				}
			}			
		} catch (XPathExpressionException e1) {
			e1.printStackTrace();
		}
	}
		
	/**
	 * Uses a query that does not depend on the selection; the TreeSet sorts the names and removes
	 * duplicates, giving one row per name with three fields in columns 1 to 3.
	 */
	final void buildCategoryDetails() {
		categoryDetailPanel.removeAll();
		try {
			XPath x = xpath;
			XPathExpression compile = x.compile(strings[25]);
			Object evaluate = compile.evaluate(dataDoc, XPathConstants.NODESET);
			NodeList nodes = (NodeList) evaluate;
			TreeSet<String> set = new TreeSet<String>();
			for (int i=0; i<nodes.getLength(); i++) {
				Node node = nodes.item(i);
				AttributeMap attr = new AttributeMap(node.getAttributes());
				String name = attr.getString(strings[7]);
				set.add(name);
			}
			int row = 0;
			// Precondition: the store holds a CurveModel under the selected category; a name
			// without a curve gets blank fields instead of failing.
			CurveModel curveModel = CalibrationStore.substances.get(selectedCategory);
			for (String name : set) {
				categoryDetailPanel.add(new JLabel(name), row, 0);
				Curve curve = curveModel.curves.get(name);
				for (int i=0; i<3; i++) {
					FormattedNumericField field = new FormattedNumericField(this, 6, new DecimalFormat(strings[44]));
					field.setName(name+strings[24]+i);
					if (curve != null && i<curve.values.length) field.setValue(curve.values[i]);
					categoryDetailPanel.add(new JLabel(formatIndex(i)), field, row, i+1);
				}
				row++;
			}
		} catch (XPathExpressionException e1) {
			e1.printStackTrace();
		}
		pack();
	}
	
	/**
	 * Offers four fixed condition entries instead of querying a document, and places the detail
	 * panel at row 2 with no heading label between them.
	 */
	private void buildConditionTab() {
		AComboBox comboBox = new AComboBox();
		conditionPanel.add(new JLabel(strings[28]),comboBox,1,1);
		conditionPanel.add(new JLabel(" "), 1, 1);
		comboBox.addItemListener(new SetItemListener(this, comboBox));
		conditionPanel.add(conditionDetailPanel,2,1);
		comboBox.addItem(strings[29]);
		comboBox.addItem(strings[27]);
		comboBox.addItem(strings[26]);
		comboBox.addItem(strings[30]);
	}

	/**
	 * Builds two blocks: one row per substance with two sample fields (columns 2 and 3) and a
	 * start field (column 5), then a heading and a square similarity matrix. With three substances
	 * the matrix header puts names in columns 10 to 12, followed by three rows of three fields.
	 */
	final void buildConditionDetails() {
		conditionDetailPanel.removeAll();
		try {
			XPath x = xpath;
			XPathExpression compile = x.compile(strings[38]);
			Object evaluate = compile.evaluate(conditionDoc, XPathConstants.NODESET);
			NodeList nodes = (NodeList) evaluate;
			ArrayList<String> substances = new ArrayList<String>();
			for (int i=0; i<nodes.getLength(); i++) {
				Node node = nodes.item(i);
				AttributeMap attr = new AttributeMap(node.getAttributes());
				String name = attr.getString(strings[7]);
				substances.add(name);
			}			
			int row = 0;
			JLabel label = new JLabel(strings[42]+selectedCondition+strings[40]);
			label.setFont(label.getFont().deriveFont(14f));
			conditionDetailPanel.add(label, row, 0);			
			row++;
			for (String name : substances) {
				JLabel analyte = new JLabel(name);
				analyte.setFont(analyte.getFont().deriveFont(14f));
				conditionDetailPanel.add(analyte,row,0);
				// The selected text is turned into a Condition, and the store must hold
				// ConditionParameters for it under every listed substance.
				ConditionParameters condition = CalibrationStore.substances.get(name).conditionParameters.get(Condition.fromName(selectedCondition));
				double[] samples = condition.samples;
				conditionDetailPanel.add(new JLabel(strings[21]),row,1);
				for (int k=0; k<2; k++) {
					FormattedNumericField field = new FormattedNumericField(this, 8, new DecimalFormat(strings[23]));
					field.setName(name+strings[43]+k);
					if (k<samples.length) field.setValue(samples[k]);
					conditionDetailPanel.add(new JLabel(formatIndex(k)), field, row, k+2);
				}
				FormattedNumericField field = new FormattedNumericField(this, 7, new DecimalFormat(strings[44]));
				field.setName(name+strings[41]);
				field.setValue(condition.start);
				conditionDetailPanel.add(new JLabel(""),field,row,5);
				row++;
			}
		// The extra increment leaves an empty row before the spacer label, separating the two
		// blocks.
		row++;
		conditionDetailPanel.add(new JLabel(" "), row++, 0);
		label = new JLabel(strings[39]);
		label.setFont(label.getFont().deriveFont(14f));
		conditionDetailPanel.add(label, row++, 0);
		// Matrix columns start at 10 for the header and for every row, so each cell lines up under
		// its column name.
		int col = 10;
		for (String name : substances) {
			conditionDetailPanel.add(new JLabel(name),row,col++);
		}
		row++;
		for (String name : substances) {
			conditionDetailPanel.add(new JLabel(name),row,0);
			col = 10;
			for (String name2 : substances) {
				FormattedNumericField field = new FormattedNumericField(this, 6, new DecimalFormat(strings[44]));
				// The pair key joins both names with no separator; applyConditionValues rebuilds
				// it the same way to find the value.
				field.setName(strings[37]+name+""+name2);
				field.setValue(SimilarityTable.getSimilarity(name, name2, Condition.fromName(selectedCondition), false));
				conditionDetailPanel.add(field, row, col++);
			}
			row++;
		}
		} catch (XPathExpressionException e1) {
			e1.printStackTrace();
		}
		pack();
	}


	/**
	 * Returns true at the first directly contained field whose text was edited, and false for a
	 * panel with no such field.
	 */
	private boolean hasEditedFields(JPanel panel) {
		Component[] comps = panel.getComponents();
		for (Component comp : comps) {
			if (comp instanceof FormattedNumericField) {
				if (((FormattedNumericField)comp).isTextEdited()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * An unedited panel returns early and leaves the map alone. Otherwise the entry for key is
	 * replaced by a new map holding every field on the panel, edited or not. Fields whose text
	 * fails to parse are left out, so apply keeps their stored value.
	 */
	final void saveValues(JPanel panel, String key, HashMap<String,HashMap<String,Double>> map) {
		if (!hasEditedFields(panel)) return;
		modified = true;
		HashMap<String,Double> values = new HashMap<String, Double>(); 
		map.put(key,values);
		Component[] comps = panel.getComponents();
		for (Component comp : comps) {
			if (comp instanceof FormattedNumericField) {
				String name = comp.getName();
				try {
					values.put(name, ((FormattedNumericField)comp).getDoubleValue());
				} catch (ParseException e) {
				}
			}
		}
	}
	
	
	/**
	 * For each saved type key, reruns the per-key query and copies every value present back into
	 * the store; absent names leave the store unchanged. An XPath error skips only that key.
	 */
	private boolean applyTypeValues() {
		for (String key : typeValues.keySet()) {
			HashMap<String, Double> values = typeValues.get(key);
			try {
				XPath x = xpath;
				XPathExpression compile = x.compile(strings[0]+key+strings[2]);
				Object evaluate = compile.evaluate(dataDoc, XPathConstants.NODESET);
				NodeList nodes = (NodeList) evaluate;
				for (int j=0; j<nodes.getLength(); j++) {
					Node node = nodes.item(j);
					AttributeMap attr = new AttributeMap(node.getAttributes());
					String name = attr.getString(strings[7]);
					Parameters parameters = CalibrationStore.substances.get(name).parameters.get(key);
					for (int i=0; i<3; i++) {
						Double value = values.get(name+strings[1]+i);
						if (value != null) parameters.coefficients[i] = value;
					}
					Double value = values.get(name+strings[5]);
					if (value != null) parameters.xCoefficient = value;
					value = values.get(name+strings[4]);
					// intValue truncates toward zero, so 2.9 becomes power 2.
					if (value != null) parameters.power = value.intValue();
					for (int i=1; i<3; i++) {
						value = values.get(name+strings[3]+i);
						if (value != null) parameters.correction[i] = value;
					}
					for (int i=1; i<3; i++) {
						value = values.get(name+strings[8]+i);
						if (value != null) parameters.adjustment[i] = value;
					}
					value = values.get(name+strings[6]);
					if (value != null) parameters.minimum = value.intValue();
					value = values.get(name+strings[9]);
					if (value != null) parameters.maximum = value.intValue();
				}
			} catch (XPathExpressionException e1) {
				e1.printStackTrace();
			}
		}
		return true;
	}

	
	/**
	 * The map key is a substance name and selects the CurveModel; curves are visited in sorted
	 * name order, matching how the fields were named.
	 */
	private boolean applyCategoryValues() {
		for (String key : categoryValues.keySet()) {
			HashMap<String, Double> values = categoryValues.get(key);
			try {
				XPath x = xpath;
				XPathExpression compile = x.compile(strings[25]);
				Object evaluate = compile.evaluate(dataDoc, XPathConstants.NODESET);
				NodeList nodes = (NodeList) evaluate;
				TreeSet<String> set = new TreeSet<String>();
				for (int i=0; i<nodes.getLength(); i++) {
					Node node = nodes.item(i);
					AttributeMap attr = new AttributeMap(node.getAttributes());
					String name = attr.getString(strings[7]);
					set.add(name);
				}
				CurveModel curveModel = CalibrationStore.substances.get(key);
				for (String name : set) {
					Curve curve = curveModel.curves.get(name);
					for (int i=0; i<3; i++) {
						Double value = values.get(name+strings[24]+i);
						if (value != null) curve.values[i] = value;
					}
				}
			} catch (XPathExpressionException e1) {
				e1.printStackTrace();
			}
		}
		return true;
	}
	

	/**
	 * The map key is the condition text, turned back into a Condition for each parameter lookup
	 * and every similarity entry.
	 */
	private boolean applyConditionValues() {
		for (String key : conditionValues.keySet()) {
			HashMap<String, Double> values = conditionValues.get(key);
			try {
				XPath x = xpath;
				XPathExpression compile = x.compile(strings[38]);
				Object evaluate = compile.evaluate(conditionDoc, XPathConstants.NODESET);
				NodeList nodes = (NodeList) evaluate;
				ArrayList<String> substances = new ArrayList<String>();
				for (int i=0; i<nodes.getLength(); i++) {
					Node node = nodes.item(i);
					AttributeMap attr = new AttributeMap(node.getAttributes());
					String name = attr.getString(strings[7]);
					substances.add(name);
				}			
				for (String name : substances) {
					ConditionParameters condition = CalibrationStore.substances.get(name).conditionParameters.get(Condition.fromName(key));
					double[] samples = condition.samples;
					for (int k=0; k<2; k++) {
						Double value = values.get(name+strings[43]+k);
						if (value != null) samples[k] = value;
					}
					Double value = values.get(name+strings[41]);
					if (value != null) condition.start = value;
				}
				// Writes the whole square matrix, including each pair in both orders and each name
				// with itself.
				for (String name : substances) {
					for (String name2 : substances) {
						Double value = values.get(strings[37]+name+""+name2);
						SimilarityTable.setSimilarity(name, name2, Condition.fromName(key), value.doubleValue(), false);
					}
				}
			} catch (XPathExpressionException e1) {
				e1.printStackTrace();
			}
		}
		return true;
	}
	
	@Override
	protected void onOK() {
		modified = false;
		saveValues(typeDetailPanel,selectedKey,typeValues);
		saveValues(categoryDetailPanel,selectedCategory,categoryValues);
		saveValues(conditionDetailPanel,selectedCondition,conditionValues);
		if (modified) {
			int option = JOptionPane.showConfirmDialog(this, strings[31], getTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
			if (option == JOptionPane.CANCEL_OPTION) return;
			if (option == JOptionPane.YES_OPTION) {
				boolean applied = applyTypeValues();
				if (!applied) return;
				applied = applyCategoryValues();
				if (!applied) return;
				applied = applyConditionValues();
				if (!applied) return;
				// Writes the updated store contents to the two output files.
				CalibrationStore.saveDocuments(new File(strings[32]),new File(strings[33]));
			}
		}
		super.onOK();
	}

	public static void main(String[] args) {
		Editor editor = new Editor();
		editor.setVisible(true);
		System.exit(0);
	}

	/**
	 * Wraps the index between two fixed table strings to label an indexed field; formatIndex(2)
	 * gives strings[11], then "2", then strings[10].
	 */
	private static String formatIndex(int i) {
		StringBuilder builder = new StringBuilder();
		builder.append(strings[11]).append(i).append(strings[10]);
		return builder.toString();
	}

	/**
	 * Same wrapping as formatIndex, but around a single character, used for the x coefficient
	 * label.
	 */
	private static String formatLetter(char ch) {
		StringBuilder builder = new StringBuilder();
		builder.append(strings[11]).append(ch).append(strings[10]);
		return builder.toString();
	}

	/**
	 * Text table filled once at class load; every label, XPath query, format pattern, field-name
	 * suffix and file name above is taken from it by index.
	 */
	private final static String strings[] = new String[61];
	static {
		String[] encoded = {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			""
		};
		for (int n = 0; n < encoded.length; n++) {
			strings[n] = decode(encoded[n]);
		}
	}

	// each character is XOR-ed with a five-value key chosen by its position
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		while (i < length) {
			int key;
			// The key repeats every five positions: position 7 uses 7 % 5 = 2, key 105. Since XOR
			// applied twice restores a character, the same function also produces the stored form.
			switch (i % 5) {
			case 0:
				key = 118;
				break;
			case 1:
				key = 92;
				break;
			case 2:
				key = 105;
				break;
			case 3:
				key = 74;
				break;
			default:
				key = 73;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		// Interning makes equal results share one String instance.
		return new String(chars).intern();
	}

}
