/*
 * Final page of the merge wizard. It lists the source patient and then the target patient, each
 * under its own localized heading and built by createPatientInfo from the ids the wizard holds,
 * followed by a closing localized message. It offers no further page and allows finishing, so the
 * wizard's finish step comes next.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.WizardPanel;
import com.miroria.api.utils.Lang;

import javax.swing.JLabel;

/**
 * Last panel in the patient merge wizard.
 */
class MergeSummaryPanel extends PatientWizardPanel {
    MergeSummaryPanel(MergePatientWizard wizard) {
        this.wizard = wizard;
        // On screen the order is the keys[1] heading, source info, a spacer, the keys[2] heading,
        // target info, a spacer, and the keys[0] message. The single-space labels act as blank
        // lines.
        this.add(new JLabel(MiroriaFrame.getResource().getString(keys[1])));
        // The ids are read only once here, so later changes to the wizard fields do not update
        // this page.
        this.add(this.createPatientInfo(wizard.sourcePatient));
        this.add(new JLabel(" "));
        this.add(new JLabel(MiroriaFrame.getResource().getString(keys[2])));
        this.add(this.createPatientInfo(wizard.targetPatient));
        this.add(new JLabel(" "));
        this.add(new JLabel(MiroriaFrame.getResource().getString(keys[0])));
        Lang.setOrientation(this);
    }

    /**
     * Returning false here, together with canFinish returning true and a null next panel, marks
     * this as the last page.
     */
    public boolean hasNextPanel() {
        return false;
    }

    public boolean canFinish() {
        return true;
    }

    public WizardPanel getNextPanel() {
        return null;
    }

    private final static String[] keys = new String[3];

    // the resource keys are stored XOR-encoded
    static {

        // The three resource keys are decoded with the same position-modulo-5 XOR masks. The block
        // completes at class load, before any constructor reads keys.
        char[] c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            char ch = c[i];
            switch (i % 5) {
                case 0:
                    ch ^= 77;
                    break;
                case 1:
                    ch ^= 109;
                    break;
                case 2:
                    ch ^= 96;
                    break;
                case 3:
                    ch ^= 119;
                    break;
                default:
                    ch ^= 46;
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
                    ch ^= 77;
                    break;
                case 1:
                    ch ^= 109;
                    break;
                case 2:
                    ch ^= 96;
                    break;
                case 3:
                    ch ^= 119;
                    break;
                default:
                    ch ^= 46;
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
                    ch ^= 77;
                    break;
                case 1:
                    ch ^= 109;
                    break;
                case 2:
                    ch ^= 96;
                    break;
                case 3:
                    ch ^= 119;
                    break;
                default:
                    ch ^= 46;
                    break;
            }
            c[i] = ch;
        }

        keys[2] = new String(c).intern();
    }

    final MergePatientWizard wizard;
}
