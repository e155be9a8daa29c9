/*
 * Second page of the merge wizard, where the user types or picks two patient ids. Two numeric
 * fields sit in a form, each with a pick button beside it. Typing in either field or picking a
 * patient makes the wizard re-check its buttons. hasNextPanel parses both fields, copies them into
 * the wizard's sourcePatient and targetPatient, and accepts only two distinct positive ids. The
 * summary page built by getNextPanel then reads those wizard fields.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.AButton;
import com.miroria.api.controls.NumericTextField;
import com.miroria.api.controls.WizardPanel;
import com.miroria.api.utils.Lang;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JLabel;

import org.hs.formlayout.FormPanel;

/**
 * This is a part of the patient merge wizard, for entering values.
 */
class MergePatientSelectPanel extends PatientWizardPanel {
    MergePatientSelectPanel(MergePatientWizard wizard) {
        this.wizard = wizard;
        FormPanel formPanel = new FormPanel();
        this.add(formPanel);
        // keys[1] and keys[3] are resource keys for the first and second field labels. Both pick
        // buttons receive the same keys[0] argument.
        JLabel firstLabel = new JLabel(MiroriaFrame.getResource().getString(keys[1]));
        JLabel secondLabel = new JLabel(MiroriaFrame.getResource().getString(keys[3]));
        formPanel.add(firstLabel, this.firstIdField, 1, 1);
        AButton aButton = new AButton(keys[0]);
        formPanel.add(aButton, 1, 1);
        formPanel.add(secondLabel, this.secondIdField, 2, 1);
        AButton aButton1 = new AButton(keys[0]);
        formPanel.add(aButton1, 2, 1);
        // One listener instance serves both documents. Any insert, removal or attribute change in
        // either field calls the wizard's enableButtons.
        DocumentChangeListener documentChangeListener = new DocumentChangeListener(this, wizard);
        this.firstIdField.getDocument().addDocumentListener(documentChangeListener);
        this.secondIdField.getDocument().addDocumentListener(documentChangeListener);
        // The first button's listener writes the picked id into firstIdField. The second button
        // has a listener of its own.
        aButton.addActionListener(new PatientPickListener(this, wizard));
        aButton1.addActionListener(new SecondPatientPickListener(this, wizard));
        Lang.setOrientation(this);
        this.doLayout();
    }

    /**
     * Both ids are stored in the wizard before validation, so the wizard fields change even when
     * false is returned. For example, 12 and 34 give true, while 12 and 12, 0 and 34, or 12 and -5
     * give false. Unparsable text ends in ParseException and false; if only the second field
     * fails, sourcePatient has already been updated.
     */
    public boolean hasNextPanel() {
        boolean bypass = MiroriaFrame.bypass;
        try {
            // The parsed Long is narrowed with intValue, so a value outside int range wraps before
            // the positivity checks.
            this.wizard.sourcePatient = this.firstIdField.getLongValue().intValue();
            this.wizard.targetPatient = this.secondIdField.getLongValue().intValue();
            if (!bypass) {
                if (this.wizard.sourcePatient <= 0) {
                    return false;
                }
            }

            if (!bypass) {
                if (this.wizard.targetPatient <= 0) {
                    return false;
                }
            }

            if (!bypass) {
                if (this.wizard.sourcePatient == this.wizard.targetPatient) {
                    return false;
                }
            }

            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * The summary page reads wizard.sourcePatient and targetPatient in its constructor, so this
     * relies on hasNextPanel having stored the current ids.
     */
    public WizardPanel getNextPanel() {
        return new MergeSummaryPanel(this.wizard);
    }

    /**
     * keys[0] is the pick button argument, keys[1] and keys[3] are the label resource keys, and
     * keys[2] is the DecimalFormat pattern for both id fields.
     */
    private final static String[] keys = new String[4];

    // the strings are stored XOR-encoded
    static {

        // All four entries are decoded with the same five XOR masks, cycling by character position
        // modulo 5.
        char[] c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            char ch = c[i];
            switch (i % 5) {
                case 0:
                    ch ^= 6;
                    break;
                case 1:
                    ch ^= 42;
                    break;
                case 2:
                    ch ^= 84;
                    break;
                case 3:
                    ch ^= 72;
                    break;
                default:
                    ch ^= 88;
                    break;
            }
            c[i] = ch;
        }

        keys[0] = new String(c).intern();
        c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            char ch = c[i];
            switch (i % 5) {
                case 0:
                    ch ^= 6;
                    break;
                case 1:
                    ch ^= 42;
                    break;
                case 2:
                    ch ^= 84;
                    break;
                case 3:
                    ch ^= 72;
                    break;
                default:
                    ch ^= 88;
                    break;
            }
            c[i] = ch;
        }

        keys[1] = new String(c).intern();
        c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            char ch = c[i];
            switch (i % 5) {
                case 0:
                    ch ^= 6;
                    break;
                case 1:
                    ch ^= 42;
                    break;
                case 2:
                    ch ^= 84;
                    break;
                case 3:
                    ch ^= 72;
                    break;
                default:
                    ch ^= 88;
                    break;
            }
            c[i] = ch;
        }

        keys[2] = new String(c).intern();
        c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            char ch = c[i];
            switch (i % 5) {
                case 0:
                    ch ^= 6;
                    break;
                case 1:
                    ch ^= 42;
                    break;
                case 2:
                    ch ^= 84;
                    break;
                case 3:
                    ch ^= 72;
                    break;
                default:
                    ch ^= 88;
                    break;
            }
            c[i] = ch;
        }

        keys[3] = new String(c).intern();
    }

    /**
     * Instance field initializers run after the static block, so keys[2] is already decoded. Both
     * fields are 6 columns wide and use the same pattern, but each gets its own DecimalFormat.
     */
    NumericTextField firstIdField = new NumericTextField(6, new DecimalFormat(keys[2]));
    NumericTextField secondIdField = new NumericTextField(6, new DecimalFormat(keys[2]));
    final MergePatientWizard wizard;
}
