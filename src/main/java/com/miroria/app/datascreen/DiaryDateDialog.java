/*
 * A dialog that looks up a date in the data frame's record tree and, when one is found, offers a
 * week choice and a date field. On OK it opens a diary window for the entered date. The week
 * choices run from a start derived from the days between today and the stored date, up to 40.
 * Without a stored date, only a message label is shown. After OK the dialog drops its reference to
 * the data frame.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Variable;
import com.miroria.api.controls.AComboBox;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.DateField;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.DateDiff;
import com.miroria.app.diary.DiaryFrame;
import com.miroria.app.mainframe.MiroriaFrame;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JDesktopPane;
import javax.swing.JLabel;

class DiaryDateDialog extends BasicDialog {
	DataFrame frame;
	
	AComboBox weekCombo;
	DateField dateField;
	Date date;
	
	public DiaryDateDialog(DataFrame frame) {
		super(AGlobal.getFrame(), DataFrame.getResource().getString(labels[5]));
		
		this.weekCombo = new AComboBox();
		this.dateField = new DateField();
		this.frame = frame;
		
		// Null means the tree holds no value under this key, which selects the message-only layout
		// below.
		Variable v = this.frame.recordTree.get(labels[2], null);
		
		if (v != null) {
			this.weekCombo.addItemListener(new WeekOffsetListener(this));
			date = v.toDate();
			
			// The start is 280 days minus the day difference DateDiff.getDiff reports, in whole
			// weeks, plus one. For 70 days that is 210 / 7 + 1 = 31, giving choices 31 to 40. A
			// start above 40 leaves the combo empty.
			int weekAt = (int) Math.floor((40 * 7 - DateDiff.getDiff(Calendar.DATE, new Date(), date)) / 7) + 1;
			
			for (int week = weekAt; week <= 40; week++) {
				this.weekCombo.addItem("" + (week));
			}
			
			// The drop-down shows every week at once, with no scrolling.
			this.weekCombo.setMaximumRowCount(weekCombo.getItemCount());

			getMainPanel().add(new JLabel(DataFrame.getResource().getString(labels[1])), weekCombo, 1, 1);
			getMainPanel().add(new JLabel(DataFrame.getResource().getString(labels[4])), 1, 1);
			getMainPanel().add(new JLabel(DataFrame.getResource().getString(labels[0])), dateField, 2, 1);
		} else {
			getMainPanel().add(new JLabel(DataFrame.getResource().getString(labels[3])), 1, 1);
		}

		pack();
	}
	
	/**
	 * Nothing opens unless the application frame is a MiroriaFrame and a date was entered;
	 * super.onOK runs first either way.
	 */
	public void onOK() {
		super.onOK();

		if (AGlobal.getFrame() instanceof MiroriaFrame) {
			JDesktopPane dt = ((MiroriaFrame) AGlobal.getFrame()).getDesktop();
			java.sql.Date d = dateField.getDate();

			if (d != null) {
				DiaryFrame diary = new DiaryFrame(d, this.frame.recordTree);
				dt.add(diary);
				diary.setVisible(true);

				// A refused selection only leaves the new diary unfocused, so the exception is
				// ignored.
				try {
					diary.setSelected(true);
				} catch (Exception ve) {
				}
			}
		}

		this.frame = null;
	}
	
	// decodes an obfuscated string literal
	private static final String decode(String e) {
		// Each character is XORed with one of five fixed keys, chosen by its index modulo 5, and
		// the interned result is returned.
		char chars[] = e.toCharArray();
		
		for (int h = 0; h < chars.length; h++) {
			int key;
			switch (h % 5) {
			case 0:
				key = 96;
				break;
			case 1:
				key = 52;
				break;
			case 2:
				key = 29;
				break;
			case 3:
				key = 79;
				break;
			default:
				key = 30;
				break;
			}
			chars[h] ^= key;
		}
		
		return new String(chars).intern();
	}
	
	private static final String labels[];
	
	static {
		String s[] = new String[6];
		s[0] = decode("");
		s[1] = decode("");
		s[2] = decode("");
		s[3] = decode("");
		s[4] = decode("");
		s[5] = decode("");
		labels = s;
	}
}
