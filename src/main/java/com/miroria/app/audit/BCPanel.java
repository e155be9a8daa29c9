/*
 * Panel with two labelled combo boxes in a top row and a two-row grid below that takes every
 * component added through add(Component). Callers fill the first combo from a DataArray's
 * categories and the second from a sorted set, and can preselect a value in the second. Item
 * changes in each combo go to a separate listener holding this panel.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.AComboBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.SortedSet;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class BCPanel extends JPanel {
	/**
	 * Grid of two rows and one column; components passed to add(Component) fill it in order.
	 */
	JPanel content = new JPanel(new GridLayout(2, 1));
	AComboBox primaryCombo = new AComboBox();
	AComboBox secondaryCombo = new AComboBox();

	BCPanel() {
		super(new BorderLayout());
		JPanel selectionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		// super.add is needed here because this class's own add(Component) sends components into
		// content instead.
		super.add(selectionPanel, strings[1]);
		super.add(content, strings[0]);

		JLabel l2 = new JLabel();
		l2.setText(AuditFrame.getResource().getString(strings[3]));
		selectionPanel.add(l2);
		selectionPanel.add(primaryCombo);
		primaryCombo.addItemListener(new SelectionChangeListener(this));

		JLabel l1 = new JLabel();
		l1.setText(AuditFrame.getResource().getString(strings[2]));
		selectionPanel.add(l1);
		selectionPanel.add(secondaryCombo);
		secondaryCombo.addItemListener(new BCPanelSelectionListener(this));
	}

	/**
	 * Routes children into the content grid rather than into this panel's BorderLayout.
	 */
	@Override
	public Component add(Component comp) {
		return content.add(comp);
	}

	void fillPrimary(DataArray dataArray) {
		boolean z = AuditFrame.loaded;
		// Cleared first so a refill never keeps categories from an earlier DataArray.
		primaryCombo.removeAllItems();

		for (String element_tab : dataArray.categories) {
			primaryCombo.addItem(element_tab);
			if (z) {
				return;
			}
		}
		// Selects the category the counter reports as its maximum; when AuditFrame.loaded is true
		// the loop returns after the first item and this selection is skipped.
		primaryCombo.setSelectedItem(dataArray.categoryCounter.getMax());
	}

	void fillSecondary(SortedSet<String> sortedSet) {
		boolean z = AuditFrame.loaded;
		secondaryCombo.removeAllItems();

		// Items are added in the set's sort order; with AuditFrame.loaded true only the first one
		// is added.
		for (String element_tab : sortedSet) {
			secondaryCombo.addItem(element_tab);
			if (z) {
				break;
			}
		}
	}

	void selectSecondary(String str) {
		secondaryCombo.setSelectedItem(str);
	}

	private static final String[] strings;

	static {
		// Same per-string decoding as in the other tab classes, with this class's own five key
		// values.
		String[] encoded = { "", "", "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int position = 0;
			// each character is XOR-ed with a five-value key, cycling by position
			while (position < chars.length) {
				int key;
				switch (position % 5) {
				case 0:
					key = 75;
					break;
				case 1:
					key = 18;
					break;
				case 2:
					key = 92;
					break;
				case 3:
					key = 118;
					break;
				default:
					key = 100;
					break;
				}
				chars[position] = (char) (chars[position] ^ key);
				position++;
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
}
