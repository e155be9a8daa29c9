/*
 * Asks the user for a date range through five exclusive choices: today, yesterday, last month, one
 * custom date, or an explicit start and end. The radio listeners enable, clear or show the two
 * DateField inputs, and onOK keeps the dialog open while a needed date is empty. After the dialog
 * closes, getStartDate and getEndDate turn the chosen option into Date values. While flowFlag is
 * zero, both return null after a cancel. Computed dates carry the current time of day, and the
 * title and labels are looked up in the language resource under keys held in strings.
 */
package com.miroria.app.archive;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.DateField;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.AResource;

import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import org.hs.formlayout.FormPanel;

class DateRangeDialog extends BasicDialog {

    private static final long serialVersionUID = -8545628999436824601L;

    JRadioButton todayRadio = new JRadioButton();

    JRadioButton yesterdayRadio = new JRadioButton();

    JRadioButton lastMonthRadio = new JRadioButton();

    JRadioButton customRadio = new JRadioButton();

    JRadioButton rangeRadio = new JRadioButton();

    DateField startDateField = new DateField();

    DateField endDateField = new DateField();

    public DateRangeDialog() {
        super(AGlobal.getFrame(), ArchiveFrame.getLanguageResource().getString(strings[4]));
        FormPanel contentPanel = (FormPanel) getContentPanel();
        // Rows 1 to 5 hold one choice each, and the range row also carries the start and end
        // fields in columns 2 and 3.
        contentPanel.add(todayRadio, 1, 1);
        contentPanel.add(yesterdayRadio, 2, 1);
        contentPanel.add(lastMonthRadio, 3, 1);
        contentPanel.add(customRadio, 4, 1);
        contentPanel.add(rangeRadio, 5, 1);
        contentPanel.add(startDateField, 5, 2);
        contentPanel.add(endDateField, 5, 3);
        // The group keeps exactly one choice selected, so the getters can test the choices one
        // after another.
        ButtonGroup group = new ButtonGroup();
        group.add(todayRadio);
        group.add(yesterdayRadio);
        group.add(lastMonthRadio);
        group.add(customRadio);
        group.add(rangeRadio);
        todayRadio.setText(ArchiveFrame.getLanguageResource().getString(strings[3]));
        yesterdayRadio.setText(ArchiveFrame.getLanguageResource().getString(strings[1]));
        lastMonthRadio.setText(ArchiveFrame.getLanguageResource().getString(strings[5]));
        customRadio.setText(ArchiveFrame.getLanguageResource().getString(strings[0]));
        rangeRadio.setText(ArchiveFrame.getLanguageResource().getString(strings[2]));
        todayRadio.addActionListener(new ClearDatesListener(this));
        yesterdayRadio.addActionListener(new ClearDatesAltListener(this));
        lastMonthRadio.addActionListener(new ClearDatesThirdListener(this));
        customRadio.addActionListener(new EnableStartDateListener(this));
        rangeRadio.addActionListener(new ShowEndDateListener(this));
        // setSelected fires no action event, so ClearDatesListener does not run here and the date
        // fields keep their initial state.
        todayRadio.setSelected(true);
        pack();
        // When AResource.verbose is set, each construction raises the shared
        // ArchiveFrame.flowFlag, and the code in these files that tests the flag then takes its
        // nonzero branches.
        if (AResource.verbose) ArchiveFrame.flowFlag++;
    }

    @Override
	public void onOK() {
    	int n = ArchiveFrame.flowFlag;
    	// Both custom and range read the start field, so either needs it filled. Returning early
    	// leaves the dialog open with focus on the empty field.
    	if (n==0)  if (customRadio.isSelected() || rangeRadio.isSelected()) if (startDateField.getDate() == null) {
            this.startDateField.requestFocus();
            return;
        }

        // Only the range choice reads the end field.
        if (n==0) if (rangeRadio.isSelected()) if (endDateField.getDate() == null) {
            endDateField.requestFocus();
            return;
        }
        super.onOK();
    }

    public Date getStartDate() {
    	// When flowFlag is nonzero, the option checks are skipped and only cancelled decides
    	// between the month-back date and the start field.
    	boolean selected = cancelled;
    	if (ArchiveFrame.flowFlag==0) {
         	if (cancelled) return null;
            if (todayRadio.isSelected()) return new Date();
            if (yesterdayRadio.isSelected()) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.DATE, -1);
                return cal.getTime();
            }
            selected = lastMonthRadio.isSelected();
    	}
        if (selected) {
            Calendar cal = Calendar.getInstance();
            // Going back a month keeps the day of the month, clamped to the last day when the
            // earlier month is shorter.
            cal.add(Calendar.MONTH, -1);
            return cal.getTime();
        }
        return startDateField.getDate();
    }

    public Date getEndDate() {
    	boolean selected = cancelled;
     	if (ArchiveFrame.flowFlag==0) {
    		if (cancelled) return null;
    		if (todayRadio.isSelected()) return new Date();
    		// A last-month range ends now, so it covers the past month up to the present.
    		if (lastMonthRadio.isSelected()) return new Date();
    		if (yesterdayRadio.isSelected()) {
    			Calendar cal = Calendar.getInstance();
    			cal.add(Calendar.DATE, -1);
    			return cal.getTime();
    		}
    		// A custom choice is a single day, so the range ends on its own start date.
    		selected = customRadio.isSelected();
    	}
     	if (selected) return startDateField.getDate();
        return endDateField.getDate();
    }

    private static final String[] strings;

    static {
        // Each entry is XORed character by character with a mask that repeats every five positions
        // and then interned; the results are used only as language-resource keys.
        String[] encoded = { "", "", "", "", "", "" };
        String[] decoded = new String[6];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 119;
                        break;
                    case 2:
                        mask = 121;
                        break;
                    case 3:
                        mask = 44;
                        break;
                    default:
                        mask = 75;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
