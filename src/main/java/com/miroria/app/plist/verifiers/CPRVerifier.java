package com.miroria.app.plist.verifiers;

import java.util.Calendar;
import java.util.Date;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Verifies the Danish identity number, or "CPR": DDMMYY-SSSS, whose first six digits are a date.
 */
public class CPRVerifier extends InputVerifier
{
    public CPRVerifier()
    {
        super();
    }

    @Override
    public boolean verify(JComponent input)
    {
        JTextField field = (JTextField) input;
        boolean verified = testId(field.getText().trim());
        if (!verified && !UHLVerifier.validationDisabled)
        {
            field.setInputVerifier(null);
            JOptionPane.showMessageDialog(field, "Invalid CPR number", "CPR", JOptionPane.INFORMATION_MESSAGE);
            field.setInputVerifier(this);
        }
        return verified;
    }

    /**
     * @return true when the number is empty, or ten digits (a dash after the sixth is allowed)
     *         of which the first six are a real date
     */
    public static boolean testId(String id)
    {
        String digits = id.replace("-", "").trim();
        if (digits.length() == 0)
        {
            return true;
        }
        if (digits.length() != 10)
        {
            return false;
        }
        for (int i = 0; i < 10; i++)
        {
            if (!Character.isDigit(digits.charAt(i)))
            {
                return false;
            }
        }
        int day = Integer.parseInt(digits.substring(0, 2));
        int month = Integer.parseInt(digits.substring(2, 4));
        if (month < 1 || month > 12 || day < 1)
        {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2000 + Integer.parseInt(digits.substring(4, 6)), month - 1, 1);
        return day <= cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Whether the day written at the start of the text is the day of the parsed date (a parser
     * rolls 31 February over into March).
     */
    public static boolean isDayCorrect(String text, Date date)
    {
        try
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return Integer.parseInt(text.substring(0, 2)) == cal.get(Calendar.DAY_OF_MONTH);
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }
}
