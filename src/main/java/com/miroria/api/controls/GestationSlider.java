/*
 * Button tied to a date field that reports a gestation age in days: the stored gestation from the
 * record tree plus the days elapsed from the stored date to the date typed in the field. The
 * constructor fills the field with today's date and attaches press and drag handlers that are
 * given this button. updateLabel writes a day count into the label as whole weeks and remaining
 * days.
 */
package com.miroria.api.controls;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.utils.DateDiff;
import com.miroria.api.utils.DateParser;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JWindow;

/**
 * A button that computes the gestation age in days for the date in a date field.
 */

public class GestationSlider extends AButton {
	JSlider slider;
	ADateField dateField;
	Point mousePoint;
	JLabel label;
	JPopupMenu popupMenu;
	JWindow window;
	boolean active = true;
	RecordTree records;
	int days;
	DateParser dateParser = new DateParser();
	Date date;

	public GestationSlider(ADateField dateField, RecordTree records) {
		super("");
		setFocusable(false);
		this.dateField = dateField;
		Calendar c = new GregorianCalendar();
		String text = DateFormat.getDateInstance(DateFormat.MEDIUM).format(c.getTime());
		// The field starts at today's date in the medium format, so getGestation first measures up
		// to today.
		this.dateField.setText(text);
		this.records = records;
		setMargin(new Insets(0, 0, 0, 0));
		addMouseListener(new GestationSliderPressHandler(this));
		addMouseMotionListener(new GestationSliderDragHandler(this));
	}

	void updateLabel(int value) {
		// 45 days gives 6 weeks and 3 days. label must be set before this is called.
		Integer iValue = value / 7, iDays = value % 7;
		String sValue = iValue.toString(), sDays = iDays.toString();
		label.setText(sValue + strings[2] + sDays);
	}

	// returns the stored gestation plus the days from the stored date to the entered date, or -1 if either is missing
	public int getGestation() {
		Variable value = records.get(strings[0], null);
		if(value == null) return -1;
		int gestation = value.toInt();
		value = records.get(strings[1], null);
		if(value == null) return -1;
		// The stored date must be in the form java.sql.Date.valueOf accepts, or it throws
		// IllegalArgumentException.
		return gestation + DateDiff.getDiff(5, java.sql.Date.valueOf(value.toString()), dateParser.parse(dateField.getText()));
	}

	/**
	 * Opens an empty 500 by 200 test frame with a flow layout that closes through
	 * ExitOnCloseListener.
	 */
	public static void main(String[] args) {
		JFrame test = new JFrame();
		test.setTitle(strings[3]);
		test.setSize(500,200);
		test.getContentPane().setLayout(new FlowLayout());
		test.addWindowListener(new ExitOnCloseListener());
		test.setVisible(true);
	}
	
	private final static String[] strings;

	static {
		String[] encoded = { "", "", "", "" };
		String[] temp = new String[encoded.length];
		for(int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for(int k = 0; k < chars.length; k++)
				switch(k % 5) {
				case 0  :  chars[k] ^= 9;  break;
				case 1  :  chars[k] ^= 36;  break;
				case 2  :  chars[k] ^= 115;  break;
				case 3  :  chars[k] ^= 70;  break;
				default  :  chars[k] ^= 42;  break;
				}
			temp[n] = new String(chars).intern();
		}
		strings = temp;
	}
}
