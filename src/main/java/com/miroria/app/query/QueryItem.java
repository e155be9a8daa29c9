/*
 * Panel that shows one query field: read-only table and column boxes split from a dotted name, a
 * value box with the field's resolved label, and a condition panel picked by the field's
 * dictionary type. setItem drives all of it. For a null name in flow mode 0 it clears hasItem,
 * which makes getPreferredSize report zero height, and in flow mode 0 it revalidates the parent
 * when there is one so the new size takes effect. Value edits and operator changes go to listeners
 * built with this panel.
 */
package com.miroria.app.query;

import com.miroria.api.chart.Chart;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.ATextField;
import com.miroria.api.data.Dictionary;
import com.miroria.api.utils.DateParser;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

import org.hs.formlayout.FormPanel;

public class QueryItem extends JPanel
{
	/**
	 * Resource keys filled by the static block below: indexes 0, 4 and 1 label the table, column
	 * and value boxes, and 3, 5 and 2 name the operator items.
	 */
	private static final String[] labelTexts;
	private static final String empty = "";
	AComboBox operatorCombo = new AComboBox();
	ATextField tableField = new ATextField(25);
	ATextField columnField = new ATextField(25);
	ATextField valueField = new ATextField(25);
	DateParser dateParser = new DateParser();
	/**
	 * Each condition panel is built once and reused. In flow mode 0, setItem adds at most one of
	 * them at a time, as current.
	 */
	RadioConditionItem textPanel = new RadioConditionItem(this);
	DictionaryConditionPanel datePanel = new DictionaryConditionPanel(this);
	DateConditionPanel listPanel = new DateConditionPanel(this);
	ListConditionPanel rangePanel = new ListConditionPanel(this);
	NumericConditionPanel deltaPanel = new NumericConditionPanel(this);
	ConditionPanel current;
	FrameHost model;
	String item;
	boolean hasItem;


	public QueryItem(FrameHost host)
	{
		this.model = host;
		this.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(2, 2, 12, 2), BorderFactory.createLineBorder(Color.black, 1)));
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		FormPanel form = new FormPanel(6, 6, 8, 8);
		form.add(new JLabel(QueryFrame.resources.getString(labelTexts[0])), tableField, 1, 1);
		form.add(new JLabel(QueryFrame.resources.getString(labelTexts[4])), columnField, 1, 2);
		tableField.setEditable(false);
		columnField.setEditable(false);
		form.add(new JLabel(QueryFrame.resources.getString(labelTexts[1])), valueField, 2, 1);
		// Order matters: the index from field.getDelta in setItem selects among these three items
		// by position.
		operatorCombo.addItem(QueryFrame.resources.getString(labelTexts[3]));
		operatorCombo.addItem(QueryFrame.resources.getString(labelTexts[5]));
		operatorCombo.addItem(QueryFrame.resources.getString(labelTexts[2]));
		form.add(operatorCombo, 2, 2);
		this.add(form);
		valueField.getDocument().addDocumentListener(new ValueFieldListener(this));
		operatorCombo.addItemListener(new OperatorChangeListener(this));
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension preferredSize = super.getPreferredSize();
		// With no item the height drops to zero, so the panel takes no vertical room in its
		// layout.
		if (!hasItem) {
			preferredSize.height = 0;
		}
		return preferredSize;
	}

	public void setItem(String string)
	{
		// With no field and no condition, the label comes from QueryField.getLabel and the
		// condition panel receives a null condition.
		setItem(string, null, null);
	}

	public void setItem(String string, QueryField field, OperatorCondition operatorCondition)
	{
		item = string;
		// Hidden first, so only the delta branch below can show it again.
		operatorCombo.setVisible(false);
		Container parent;
		update: {
			if (QueryFrame.flowMode == 0) {
				if (string == null) {
					hasItem = false;
					parent = getParent();
					break update;
				}
				hasItem = true;
			}
			// Split at the first dot: "orders.total" gives table "orders" and column "total". A
			// name with no dot, or one starting with a dot, leaves the table blank.
			int dotPosition = string.indexOf('.');
			if (QueryFrame.flowMode == 0) {
				if (dotPosition > 0) {
					tableField.setText(string.substring(0, dotPosition));
					columnField.setText(string.substring(dotPosition + 1));
					if (QueryFrame.flowMode != 0) {
						tableField.setText(empty);
						columnField.setText(string);
					}
				} else {
					tableField.setText(empty);
					columnField.setText(string);
				}
			} else {
				columnField.setText(string);
			}

			String string2;
			if (QueryFrame.flowMode == 0 && field == null) {
				string2 = QueryField.getLabel(string);
			} else {
				string2 = field.getLabel();
				if (QueryFrame.flowMode != 0) {
					string2 = QueryField.getLabel(string);
				}
			}
			// model.resolveLabel turns the chosen label into the value box text; in flow mode 0
			// the field passed here may be null.
			String value = model.resolveLabel(field, string2);
			valueField.setText(value);
			if (QueryFrame.flowMode == 0) {
				// The previous condition panel is removed before a new one is chosen, so only one
				// is ever attached.
				if (current != null) {
					remove(current);
					current = null;
				}
			} else {
				current = null;
			}
			String type = Dictionary.getType(string);
			// Picks the condition panel for the field's dictionary type.
			if (QueryFrame.flowMode == 0) {
				// An empty dictionary type means no condition panel, and the method goes straight
				// to revalidating the parent.
				if (type.length() <= 0) {
					parent = getParent();
					break update;
				}
				if (type.equals("")) {
					current = textPanel;
					add(current);
				} else if (type.equals("") || type.equals("") || type.equals("")) {
					current = datePanel;
					add(current);
				} else if (type.equals("")) {
					current = listPanel;
					add(current);
				} else if (type.equals("") || type.equals("")) {
					current = rangePanel;
					add(current);
				} else if (type.equals("")) {
					current = deltaPanel;
					add(current);
					// The operator combo appears only for a field with a source whose chart
					// reports canDelta, and it is preselected to the field's getDelta index.
					if (field != null && field.source != null) {
						Chart chart = Chart.getChart(field.source, null);
						if (chart.canDelta()) {
							operatorCombo.setVisible(true);
							operatorCombo.setSelectedIndex(field.getDelta());
						}
					}
				}
			} else if (type.length() != 0) {
				current = deltaPanel;
			}
			parent = current;
			if (QueryFrame.flowMode == 0) {
				if (parent != null) {
					// The chosen panel is seeded with the name and the optional OperatorCondition.
					current.setConditionValue(string, operatorCondition);
				}
				parent = getParent();
			}
		}
		if (QueryFrame.flowMode == 0) {
			// A panel not yet in a container has no parent to revalidate, so it stops here.
			if (parent == null) {
				return;
			}
			parent = getParent();
		}
		((JComponent)parent).revalidate();
		repaint();
	}

	// Decodes the resource keys used for the labels.
	static {
		// state steps through -1, 0, 1, 2, 3 and 4, storing each result in texts[0] to texts[5] in
		// turn. labelTexts is assigned only after the sixth string.
		String[] texts = new String[6];
		int index = 0;
		String encoded = "";
		int state = -1;
		decode: while (true) {
			int step = state;
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			int limit = length;
			boolean check = length != 1;
			while (true) {
				if (!check) {
					int at = position;
					while (true) {
						// Each character is XORed with a key picked by its position modulo 5.
						char ch = chars[at];
						int key;
						switch (position % 5) {
							case 0:
								key = 44;
								break;
							case 1:
								key = 100;
								break;
							case 2:
								key = 107;
								break;
							case 3:
								key = 42;
								break;
							default:
								key = 97;
								break;
						}
						chars[at] = (char) (ch ^ key);
						position++;
						if (limit != 0) {
							break;
						}
						at = limit;
					}
					check = true;
					continue;
				}
				if (limit <= position) {
					String text = new String(chars).intern();
					switch (step) {
						case 0:
							texts[index] = text;
							index = 2;
							encoded = "";
							state = 1;
							continue decode;
						case 1:
							texts[index] = text;
							index = 3;
							encoded = "";
							state = 2;
							continue decode;
						case 2:
							texts[index] = text;
							index = 4;
							encoded = "";
							state = 3;
							continue decode;
						case 3:
							texts[index] = text;
							index = 5;
							encoded = "";
							state = 4;
							continue decode;
						case 4:
							texts[index] = text;
							labelTexts = texts;
							break decode;
						default:
							texts[index] = text;
							index = 1;
							encoded = "";
							state = 0;
							continue decode;
					}
				}
				check = false;
			}
		}
	}
}
