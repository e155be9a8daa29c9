/*
 * First page of the merge wizard. It shows one localized label looked up under a key decoded at
 * class load, sets component orientation for the current language, and leads to a patient
 * selection page that shares the same wizard.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.WizardPanel;
import com.miroria.api.utils.Lang;

import javax.swing.JLabel;

/**
 * Introductory panel of the patient merge wizard.
 */

class MergeIntroPanel extends PatientWizardPanel {
    MergeIntroPanel(MergePatientWizard wizard) {
        this.wizard = wizard;
        this.add(new JLabel(MiroriaFrame.getResource().getString(labelKey)));
        Lang.setOrientation(this);
    }

    /**
     * Each call builds a new selection page with newly created id fields.
     */
    public WizardPanel getNextPanel() {
        return new MergePatientSelectPanel(wizard);
    }

    private final static String labelKey;

    // the resource key is stored XOR-encoded
    static {
        char[] c = "".toCharArray();
        // Each character is XORed with one of five masks picked by its position modulo 5, so
        // positions 0 and 5 share a mask. The static block finishes before any constructor reads
        // labelKey.
        for (int i = 0; i < c.length; i++) {
            char ch = c[i];
            switch (i % 5) {
                case 0:
                    ch ^= 102;
                    break;
                case 1:
                    ch ^= 36;
                    break;
                case 2:
                    ch ^= 33;
                    break;
                case 3:
                    ch ^= 51;
                    break;
                default:
                    ch ^= 123;
                    break;
            }
            c[i] = ch;
        }

        labelKey = new String(c).intern();
    }

    final MergePatientWizard wizard;
}
