/*
 * Runs a modal wizard that starts with a MergeIntroPanel and, on finish, merges the patient in
 * sourcePatient into targetPatient through Merge.mergePatients. The constructor builds the dialog,
 * sizes it and centres it over the application frame. On success, finish reports with an
 * information dialog and closes the wizard through the superclass; otherwise it shows
 * Merge.getError() as an error.
 */
package com.miroria.app.mainframe;

import com.miroria.api.controls.WizardDialog;
import com.miroria.api.data.Merge;
import com.miroria.api.utils.AGlobal;
import com.miroria.api.utils.Lang;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class MergePatientWizard extends WizardDialog
{
    /**
     * Patient ids handed in this order to Merge.mergePatients; the first is the source of the
     * merge.
     */
    int sourcePatient;

    int targetPatient;

    /**
     * Creates a Patient Data Merge Wizard
     */
    public MergePatientWizard()
    {
        // The title is read under key strings[1]; the success message in finish uses strings[0],
        // the reverse of the episode wizard.
        super(AGlobal.getFrame(),
            true,
            MiroriaFrame.getResource().getString(strings[1]));

        setFirstPanel(new MergeIntroPanel(this));

        // The size is fixed by pack first, so getSize below returns real dimensions for centring.
        pack();
        enableButtons();

        // Centres vertically as well, e.g. parent y 50, height 600 and dialog height 300 give y =
        // 50 + (600 - 300) / 2 = 200.
        Rectangle rect = getParent().getBounds();
        Dimension dim = getSize();
        setLocation(rect.x + (rect.width - dim.width) / 2, rect.y
            + (rect.height - dim.height) / 2);

        Lang.setOrientation(this);
    }

    /**
     * Completes the patient merge operation
     */
    @Override
    public void finish()
    {
        // A false merge result, or bypass being set here or after super.finish, falls through to
        // the error dialog with Merge.getError().
        if (!MiroriaFrame.bypass)
        {
            if (Merge.mergePatients(sourcePatient, targetPatient))
            {
                JOptionPane.showMessageDialog(
                    this,
                    MiroriaFrame.getResource().getString(strings[0]),
                    getTitle(),
                    JOptionPane.INFORMATION_MESSAGE);

                super.finish();

                if (!MiroriaFrame.bypass)
                  return;
            }
        }

        JOptionPane.showMessageDialog(this, Merge.getError(), getTitle(),
            JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Filled in the static block: each character is XORed with a key character picked by its
     * offset modulo 5, then interned.
     */
    private static final String[] strings;
    static {
        // XOR-decoded string table
        String[] strings1 = { "", "" };

        for (int index = 0; index < strings1.length; index++) {
            char[] chars = strings1[index].toCharArray();

            for (int offset = 0; offset < chars.length; offset++) {
                int n;
                switch (offset % 5)
                {
                    case 0:
                        n = 'W';
                        break;
                    case 1:
                        n = 'P';
                        break;
                    case 2:
                        n = 'L';
                        break;
                    case 3:
                        n = ')';
                        break;
                    default:
                        n = 'j';
                        break;
                }
                chars[offset] = (char)(chars[offset] ^ n);
            }

            strings1[index] = new String(chars).intern();
        }

        strings = strings1;
    }
}
