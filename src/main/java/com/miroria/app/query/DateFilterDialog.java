/*
 * Offers four mutually exclusive date choices (today, tomorrow, the day after tomorrow and a
 * custom range typed into two date fields) and turns the chosen one into start and end database
 * date literals. The constructor groups and lays out the radios, attaches a listener to each,
 * preselects the first and then calls updateFieldStates so the fields start cleared and read-only.
 * getStartDateLiteral and getEndDateLiteral recompute from the current selection and the system
 * clock on every call, so the three preset options give the same day for both ends. Every label
 * text is looked up in the frame's bundle with keys from the static strings table, which is filled
 * when the class is initialised, before any constructor runs.
 */
package com.miroria.app.query;

import com.miroria.api.controls.ARadioButton;
import com.miroria.api.controls.BasicDialog;
import com.miroria.api.controls.DateField;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.db.DBClass;

import java.sql.Date;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;

import org.hs.formlayout.FormPanel;

/**
 * Dialog offering predefined and custom date range options.
 */
class DateFilterDialog extends BasicDialog
{
    QueryFrame frame;

    ARadioButton radioToday = new ARadioButton();
    ARadioButton radioTomorrow = new ARadioButton();
    ARadioButton radioDayAfterTomorrow = new ARadioButton();
    ARadioButton radioCustomRange = new ARadioButton();
    DateField startDateField = new DateField();
    DateField endDateField = new DateField();

    /**
     * Builds the dialog UI and wires radio button listeners.
     *
     * @param frame owner query frame
     */
    public DateFilterDialog (QueryFrame frame)
    {
        // strings is declared further down but filled by the static initializer at class load, so
        // it is ready here.
        super(AGlobal.getFrame(),
                QueryFrame.bundle.getString(strings[5])); //$NON-NLS-1$

        this.frame = frame;

        // The group lets only one radio be selected at a time, which is the premise of the
        // if-chains in the two literal getters.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioToday);
        buttonGroup.add(radioTomorrow);
        buttonGroup.add(radioDayAfterTomorrow);
        buttonGroup.add(radioCustomRange);

        FormPanel form = (FormPanel)getContentPanel();

        form.add(radioToday, 1,1);
        form.add(radioTomorrow, 2,1);
        form.add(radioDayAfterTomorrow, 3,1);
        form.add(radioCustomRange, 4,1);

        radioToday.setText(QueryFrame.bundle.getString(strings[3]));
        radioTomorrow.setText(QueryFrame.bundle.getString(strings[2]));
        radioDayAfterTomorrow.setText(QueryFrame.bundle.getString(strings[8]));
        radioCustomRange.setText(QueryFrame.bundle.getString(strings[4]));

        form.add(new JLabel(QueryFrame.bundle.getString(strings[7])), startDateField, 5,1);
        form.add(new JLabel(QueryFrame.bundle.getString(strings[6])), endDateField, 5,2);

        radioToday.addActionListener ( new RefreshListener(this));
        radioTomorrow.addActionListener ( new ExecuteActionListener(this));
        radioDayAfterTomorrow.addActionListener ( new ClearActionListener(this));
        radioCustomRange.addActionListener ( new CustomRangeListener(this));

        // Preselecting a preset before updateFieldStates makes the dialog open with both date
        // fields empty and locked.
        radioToday.setSelected(true);

        updateFieldStates();
        pack();
    }

    /**
     * Enables/disables date entry controls based on the chosen radio.
     */
    void updateFieldStates()
    {
        // Any preset wipes and locks both fields, so custom dates typed earlier are discarded when
        // the user switches back to a preset. Choosing the custom range unlocks the fields but
        // keeps their text. If no radio is selected, neither branch runs and the fields stay as
        // they are.
        if(radioToday.isSelected()
                || radioTomorrow.isSelected()
                || radioDayAfterTomorrow.isSelected())
        {
            startDateField.setText("");
            startDateField.setEditable(false);
            endDateField.setText("");
            endDateField.setEditable(false);
        }
        else if (radioCustomRange.isSelected())
        {
            startDateField.setEditable(true);
            endDateField.setEditable(true);
        }
    }

    /* (non-Javadoc)
     * @see com.miroria.api.controls.BasicDialog#onOK()
     */
    @Override
    public void onOK()
    {
        super.onOK();
    }

    /**
     * Returns the start-date literal defined by the selected option.
     *
     * @return start date string literal
     */
    String getStartDateLiteral()
    {
        // The options are tested in a fixed order; the final else covers the custom range and also
        // the case where no radio is selected.
        if(radioToday.isSelected())
        {
            // java.sql.Date.toString gives the yyyy-mm-dd form, which dateLiteral wraps in the
            // syntax of the configured database type.
            Date date = new Date(new java.util.Date().getTime());

            return DBClass.dateLiteral(AProperties.DBType(), date.toString());
        }
        else if(radioTomorrow.isSelected())
        {
            // Calendar.add rolls over month and year ends, so adding one day to 31 January gives 1
            // February, and adding two to 31 December gives 2 January.
            Calendar cal = Calendar.getInstance();
            cal.add (Calendar.DATE, 1);

            Date date = new Date(cal.getTime().getTime());

            return DBClass.dateLiteral(AProperties.DBType(), date.toString());
        }
        else if(radioDayAfterTomorrow.isSelected())
        {
            Calendar cal = Calendar.getInstance();
            cal.add (Calendar.DATE, 2);

            Date date = new Date(cal.getTime().getTime());

            return DBClass.dateLiteral(AProperties.DBType(), date.toString());
        }
        else
        {
            // A blank or unparsable field is expected to come back as null here, and then a fixed
            // literal from the table is used instead.
            Date date = startDateField.getDate();
            if(date != null)
                return DBClass.dateLiteral(AProperties.DBType(), date.toString());

            return DBClass.dateLiteral(AProperties.DBType(), strings[0]);
        }

    }

    /**
     * Returns the end-date literal defined by the selected option.
     *
     * @return end date string literal
     */
    String getEndDateLiteral()
    {
        // Mirrors getStartDateLiteral; for the presets the end date is the same calendar day as
        // the start, so the range covers one day.
        if(radioToday.isSelected())
        {
            Date date = new Date(new java.util.Date().getTime());

            return DBClass.dateLiteral(AProperties.DBType(), date.toString());
        }
        else if(radioTomorrow.isSelected())
        {
            Calendar cal = Calendar.getInstance();
            cal.add (Calendar.DATE, 1);

            Date date = new Date(cal.getTime().getTime());

            return DBClass.dateLiteral(AProperties.DBType(), date.toString());
        }
        else if(radioDayAfterTomorrow.isSelected())
        {
            Calendar cal = Calendar.getInstance();
            cal.add (Calendar.DATE, 2);

            Date date = new Date(cal.getTime().getTime());

            return DBClass.dateLiteral(AProperties.DBType(), date.toString());
        }
        else
        {
            // Same null handling as the start field, with its own fallback literal.
            Date date = endDateField.getDate();

            if(date != null)
                return DBClass.dateLiteral(AProperties.DBType(), date.toString());

            return DBClass.dateLiteral(AProperties.DBType(), strings[1]);
        }
    }

    private static final String[] strings;

    static
    {
        // encoded literals, decoded with a repeating five-character XOR key
        String[] encoded = { "", "", "", "", "", "", "", "", "" };
        strings = new String[encoded.length];
        // Each character is XORed with a key chosen by its index modulo 5, so characters 0, 5, 10
        // use 110, characters 1, 6, 11 use 96, and so on; XOR with the same cycle restores the
        // stored text.
        for (int n = 0; n < encoded.length; n++)
        {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++)
            {
                int key;
                switch (k % 5)
                {
                    case 0: key = 110; break;
                    case 1: key = 96; break;
                    case 2: key = 12; break;
                    case 3: key = 74; break;
                    default: key = 13; break;
                }
                chars[k] ^= key;
            }
            // Interning makes equal decoded strings share one instance.
            strings[n] = new String(chars).intern();
        }
    }
}
