/*
 * Builds an internal window that pairs a record table with two filter combo boxes above it and a
 * row of three buttons below it. The constructor wires everything: the table is backed by an
 * AuditTableModel given this frame, and each combo box and button gets a listener that is also
 * handed this frame. The diff button starts disabled; updateButtonState enables it only for one
 * selected eligible row. hasRows reloads the model before counting, and getSelectedId reads the
 * selected row's first column. Labels and layout keys come from a static string table filled once
 * when the class loads.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.ATable;
import com.miroria.api.data.Lists;
import com.miroria.api.utils.AuditTrail;
import com.miroria.app.archive.ArchiveFrame;
import com.miroria.app.archive.TextDiffPanel;

import java.awt.FlowLayout;
import java.util.Iterator;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;

/**
 * Internal frame with a filterable table of records and a button that
 * shows the differences between an archived and a current document.
 */
class ArchiveDiffFrame extends JInternalFrame {
	/**
	 * Owning main frame, stored by the constructor.
	 */
	MiroriaFrame frame;

	ATable table = new ATable();
	/**
	 * Shared by the table and by hasRows and getSelectedId, which query the model directly.
	 */
	AuditTableModel model = new AuditTableModel(this);
	AComboBox typeCombo = new AComboBox();
	AComboBox valueCombo = new AComboBox();
	/**
	 * Assigned in the constructor and kept disabled until updateButtonState finds exactly one
	 * eligible row selected.
	 */
	AButton viewDiffButton = null;

	ArchiveDiffFrame(MiroriaFrame frame) {
		// The title is looked up in the main frame's resources; the flags make the frame resizable
		// but not closable, maximizable or iconifiable.
		super(MiroriaFrame.getResource().getString(strings[1]), true, false, false, false);
		this.frame = frame;

		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEADING));
		// The content pane uses its default BorderLayout, so this string-table entry acts as the
		// region constraint.
		getContentPane().add(top, strings[5]);
		top.add(new JLabel(strings[10]));
		top.add(typeCombo);
		top.add(new JLabel(strings[12]));
		top.add(valueCombo);

		getContentPane().add(new JScrollPane(table), strings[2]);

		// Both combo boxes start with the same leading entry from the string table.
		typeCombo.addItem(strings[11]);
		typeCombo.addItem(strings[3]);
		typeCombo.addItem(strings[9]);
		typeCombo.addItem(strings[7]);

		valueCombo.addItem(strings[11]);
		// The value choices come from the list that Lists returns for the same key used as this
		// combo's label.
		Iterator iter = Lists.iterator(strings[12]);
		while (iter.hasNext()) valueCombo.addItem(iter.next());

		// A type change and a value change are handled by different listeners.
		typeCombo.addActionListener(new RefreshActionListener(this));
		valueCombo.addActionListener(new ReloadActionListener(this));

		table.setModel(model);
		// Only whole rows can be selected, so getSelectedRow always identifies one record.
		table.setCellSelectionEnabled(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.getSelectionModel().addListSelectionListener(new SelectionRefreshListener(this));

		JPanel buttons = new JPanel();
		AButton b1 = new AButton(strings[0]);
		AButton b2 = new AButton(MiroriaFrame.getResource().getString(strings[4]));
		viewDiffButton = new AButton(strings[6]);
		buttons.add(b1);
		buttons.add(b2);
		buttons.add(viewDiffButton);
		// Disabled at start because no row is selected yet.
		viewDiffButton.setEnabled(false);
		viewDiffButton.addActionListener(new DocumentDiffListener(this));
		b1.addActionListener(new OpenRecordListener(this));
		b2.addActionListener(new ExitConfirmListener(this));
		getContentPane().add(buttons, strings[8]);

		addInternalFrameListener(new FrameActivationAdapter(this));

		// Sizes the frame to its components' preferred sizes.
		pack();
	}

	/**
	 * The diff is shown for currentDoc with both holders' timestamps; only the timestamp is read
	 * from archiveHolder. The panel is owned by a new JDialog.
	 */
	protected TextDiffPanel createDiffPanel(Document currentDoc,
			ArchiveFrame.DomDocumentHolder archiveHolder,
			ArchiveFrame.DomDocumentHolder currentHolder) {
		TextDiffPanel diffPanel = new TextDiffPanel(new JDialog());
		diffPanel.showDiff(currentDoc, archiveHolder.timestamp, currentHolder.timestamp);
		return diffPanel;
	}

	/**
	 * Zero or several selected rows disable the button; one row leaves the decision to
	 * isRowEligible.
	 */
	void updateButtonState() {
		if (table.getSelectedRowCount() != 1) {
			viewDiffButton.setEnabled(false);
			return;
		}
		int row = table.getSelectedRow();
		viewDiffButton.setEnabled(isRowEligible(row));
	}

	boolean isRowEligible(int row) {
		// Column 5 must be non-null and column 6 must hold an Integer; a null there throws
		// NullPointerException on intValue.
		Object val = table.getModel().getValueAt(row, 5);
		Integer archiveFlag = (Integer) table.getModel().getValueAt(row, 6);
		// A zero flag short-circuits, so AuditTrail.hasFullArchive is consulted only for non-zero
		// flags.
		boolean hasArchive = archiveFlag.intValue() != 0 &&
			AuditTrail.hasFullArchive(archiveFlag);
		return val != null && hasArchive;
	}

	boolean hasRows() {
		// Reloads the model as a side effect, so every call refreshes the table data before
		// counting.
		model.reload();
		return model.getRowCount() > 0;
	}

	int getSelectedId() {
		// getSelectedRow returns -1 with no selection, and that case yields 0.
		int row = table.getSelectedRow();
		if (row >= 0) return ((Integer) model.getValueAt(row, 0)).intValue();
		return 0;
	}
private static final String[] strings;
// decodes the XOR-obfuscated string table
static {
	String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
	String[] decoded = new String[encoded.length];
	// Each character is XORed with a key picked by its position modulo 5 from the cycle 6, 116,
	// 12, 3, 7; for example position 7 gives 7 % 5 = 2 and key 12.
	for (int index = 0; index < encoded.length; index++) {
		char[] chars = encoded[index].toCharArray();
		int pos = 0;
		while (pos < chars.length) {
			int key;
			switch (pos % 5) {
			case 0:
				key = 6;
				break;
			case 1:
				key = 116;
				break;
			case 2:
				key = 12;
				break;
			case 3:
				key = 3;
				break;
			default:
				key = 7;
				break;
			}
			chars[pos] = (char) (chars[pos] ^ key);
			pos++;
		}
		// Interning makes equal decoded strings share one instance.
		decoded[index] = new String(chars).intern();
	}
	strings = decoded;
}
}
