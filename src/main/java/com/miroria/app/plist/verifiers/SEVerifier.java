/*
 * Checks Swedish personal identity numbers typed into a text field. verify passes the field's
 * trimmed text to the static testId. On failure it shows a message over the owning patient-list
 * frame, unless validation is switched off globally. It returns the result either way, so Swing
 * keeps the focus in the field while the number is invalid.
 */
package com.miroria.app.plist.verifiers;

import com.miroria.app.plist.PatientListFrame;

import java.awt.Component;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Verifies the Swedish identity number, or "personnummer": [CC]YYMMDD[-+]NNNC, whose last digit
 * is a Luhn check digit over the ten digits from YY on.
 */
public class SEVerifier extends InputVerifier
{
    PatientListFrame frame;

    public SEVerifier(PatientListFrame frame)
    {
        super();
        this.frame = frame;
    }

    @Override
    public boolean verify(JComponent input)
    {
        JTextField field = (JTextField) input;
        boolean verified = testId(field.getText().trim());
        if (!verified && !UHLVerifier.validationDisabled)
        {
            frame.setFocusCanChange(false);
            // The verifier is removed while the message shows, so the focus shift to the dialog
            // does not run this check again; it is put back right after.
            field.setInputVerifier(null);
            JOptionPane.showMessageDialog((Component) frame, "Invalid personal identity number", frame.getTitle(), JOptionPane.INFORMATION_MESSAGE);
            field.setInputVerifier(this);
        }
        return verified;
    }

    public static boolean testId(String id)
    {
        // Dashes and pluses are dropped wherever they stand, so "19123456-7897" and "123456+7897"
        // both reduce to plain digits. An empty result passes.
        String digits = id.replace("-", "").replace("+", "").trim();
        if (digits.length() == 0)
        {
            return true;
        }
        // A twelve-digit form loses its two century digits, which leaves the ten digits that the
        // check digit covers.
        if (digits.length() == 12)
        {
            digits = digits.substring(2);
        }
        if (digits.length() != 10)
        {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 10; i++)
        {
            char c = digits.charAt(i);
            if (!Character.isDigit(c))
            {
                return false;
            }
            // Weights run 2,1,2,1… from the first digit, and a product above 9 counts as d - 9.
            // For 1234567897 the terms are 2,2,6,4,1,6,5,8,9,7. They sum to 50, so the number
            // passes.
            int d = (c - '0') * (i % 2 == 0 ? 2 : 1);
            sum += d > 9 ? d - 9 : d;
        }
        return sum % 10 == 0;
    }
}
