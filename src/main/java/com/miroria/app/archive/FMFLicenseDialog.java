/*
 * Shows the given licence text in a read-only text area inside a dialog on the application frame.
 * The second control-panel button is hidden. The dialog title is a static string built by
 * XOR-decoding a literal when the class is loaded.
 */
package com.miroria.app.archive;

import com.miroria.api.controls.BasicDialog;
import com.miroria.api.utils.AGlobal;

import java.awt.Insets;

import javax.swing.JTextArea;

public class FMFLicenseDialog extends BasicDialog
{
    FMFLicenseDialog(String text)
    {
        super(AGlobal.getFrame(), title);

        JTextArea licenseText = new JTextArea(10, 20);
        licenseText.setEditable(false);
        licenseText.setMargin(new Insets(4,4,4,4));
        getMainPanel().add(licenseText, 1, 1);

        // Only the control-panel component at index 1 is hidden, and the others stay visible.
        getControlPanel().getComponent(1).setVisible(false); 

        licenseText.append(text);

        pack();
    }

    // XORs each character with a repeating five-value sequence and interns the result
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            // The mask repeats every five characters: index 7 gives 7 % 5 = 2, so mask 63.
            switch (i % 5)
            {
                case 0: mask = 82; break;
                case 1: mask = 52; break;
                case 2: mask = 63; break;
                case 3: mask = 91; break;
                default: mask = 124; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    private static final String title = decode("");
}
