/*
 * Builds an audit tab with a row holding from and to date pickers above a read-only scrolling text
 * pane, and lets callers replace the pane's text. Changes in either picker and component events on
 * the page go to three separate listener objects, each given this page; the component listener
 * also gets the frame.
 */
package com.miroria.app.audit;

import com.miroria.api.controls.ATextPane;
import com.miroria.api.controls.DateField;
import com.miroria.api.utils.FontFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AuditPage extends AuditTabBase {
	JPanel filterPanel = new JPanel();
	JLabel fromLabel = new JLabel();
	JLabel toLabel = new JLabel();
	ATextPane textPane = new ATextPane();
	DateField fromDate = new DateField();
	DateField toDate = new DateField();

	public AuditPage(AuditFrame auditFrame) {
		super(auditFrame);
		// BorderLayout lets the filter row and the scroll pane be placed by constraint strings
		// taken from the static table below.
		this.setLayout(new BorderLayout());

		// date range panel
		filterPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		// Transparent so the tab's own background shows behind the labels and pickers.
		filterPanel.setOpaque(false);
		add(filterPanel, strings[2]);
		filterPanel.setBounds(0, 0, 776, 33);

		// labels
		filterPanel.add(fromLabel);
		fromLabel.setBounds(10, 10, 70, 20);
		fromLabel.setText(AuditFrame.getResource().getString(strings[1]));
		filterPanel.add(fromDate);
		// FlowLayout sizes each child to its preferred size, so both pickers get a fixed 92 by 20
		// pixels.
		fromDate.setPreferredSize(new Dimension(92, 20));
		toLabel.setText(AuditFrame.getResource().getString(strings[0]));
		filterPanel.add(toLabel);
		toLabel.setBounds(180, 10, 30, 20);
		filterPanel.add(toDate);
		toDate.setPreferredSize(new Dimension(92, 20));
		add(new JScrollPane(textPane), strings[3]);
		// A 3-pixel inner margin on every side keeps the text off the scroll pane border.
		textPane.setMargin(new Insets(3, 3, 3, 3));
		textPane.setContentType(strings[4]);
		// Read-only: the pane shows only what setText passes in.
		textPane.setEditable(false);
		textPane.setFont(FontFactory.getFont(true, 12, 0));
		// Listeners are attached last, after every component and pane setting is in place.
		fromDate.addDateChangeListener(new FromDateListener(this));
		toDate.addDateChangeListener(new PageToDateListener(this));
		addComponentListener(new PageDateListener(this, auditFrame));
	}

	public void setText(String text) {
		this.textPane.setText(text);
		// Moving the caret to offset 0 makes the pane show the start of the new text instead of
		// keeping an earlier scroll position.
		this.textPane.setCaretPosition(0);
	}

	/**
	 * Resource keys, layout constraints and the content type used by the constructor, filled once
	 * at class load.
	 */
	private static final String[] strings;

	static {
		String[] encoded = { "", "", "", "", "" };
		String[] decoded = new String[encoded.length];
		// Each entry is processed on its own, so the key cycle restarts at its first value for
		// every string.
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			int position = 0;
			// each character is XOR-ed with a five-value key, cycling by position
			while (position < chars.length) {
				int key;
				switch (position % 5) {
				case 0:
					key = 98;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 18;
					break;
				case 3:
					key = 3;
					break;
				default:
					key = 38;
					break;
				}
				chars[position] = (char) (chars[position] ^ key);
				position++;
			}
			// Interning makes each result the pooled instance of that text.
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}

}
