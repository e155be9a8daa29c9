/*
 * Builds a filter page with a date range bar above a read-only, scrolled text pane. The
 * constructor places labels and the inherited fromDate and toDate pickers in a flow row in one
 * border region, and the text pane in another. Listeners given this page route date changes back
 * to it, and setText replaces the shown content.
 */
package com.miroria.app.audit2b;

import com.miroria.api.controls.ATextPane;
import com.miroria.api.utils.FontFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AuditPage extends FilterPanel {
	JPanel panel = new JPanel();
	JLabel startLabel = new JLabel();
	JLabel endLabel = new JLabel();
	ATextPane textPane = new ATextPane();
	public AuditPage(AuditFrame frame) {
		super(frame);
		setLayout(new BorderLayout());
		panel.setLayout(new FlowLayout(FlowLayout.LEADING));
		panel.setOpaque(false);
		add(panel, STRINGS[3]);
		// Under the border layout the manager sizes this panel, so these bounds are replaced at
		// layout time.
		panel.setBounds(0, 0, 776, 33);
		panel.add(startLabel);
		startLabel.setBounds(10, 10, 70, 20);
		startLabel.setText(AuditFrame.resources
				.getString(STRINGS[1]));
		panel.add(fromDate);
		// FlowLayout honours preferred sizes, which keeps each picker at 92 by 20 pixels.
		fromDate.setPreferredSize(new Dimension(92, 20));
		endLabel.setText(AuditFrame.resources
				.getString(STRINGS[2]));
		panel.add(endLabel);
		endLabel.setBounds(180, 10, 30, 20);
		panel.add(toDate);
		toDate.setPreferredSize(new Dimension(92, 20));
		add(new JScrollPane(textPane), STRINGS[4]);
		textPane.setMargin(new Insets(3, 3, 3, 3));
		// The content type from the table decides how strings passed to setText are rendered.
		textPane.setContentType(STRINGS[0]);
		textPane.setEditable(false);
		textPane.setFont(FontFactory.getFont(true, 12, 0));
		fromDate.addDateChangeListener(new FromDateListener(this));
		toDate.addDateChangeListener(new AuditPageDateListener(this));
	}

	public void setText(String text) {
		textPane.setText(text);
		// Moving the caret to 0 makes the scroll pane show the beginning of the new text.
		textPane.setCaretPosition(0);
	}

	/**
	 * Overrides the FilterPanel hook with an empty body, so this page sets up no kits.
	 */
	@Override
	void setKits() {
	}

	/**
	 * Also empty, so this page sets up no types.
	 */
	@Override
	void setTypes() {
	}

	/**
	 * By position: 0 is the pane content type, 1 and 2 are resource keys for the labels, and 3 and
	 * 4 are border-layout regions.
	 */
	private static final String[] STRINGS;
	static {
		// string table, each entry XOR-decoded with a repeating five-step mask
		String[] encoded = { "", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int mask;
				switch (pos % 5) {
				case 0:
					mask = 3;
					break;
				case 1:
					mask = 10;
					break;
				case 2:
					mask = 124;
					break;
				case 3:
					mask = 52;
					break;
				default:
					mask = 88;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ mask);
			}
			STRINGS[index] = new String(chars).intern();
		}
	}

}
