/*
 * Checks a patient ID typed into a formatted text field before focus may leave it. verify trims
 * the field text and passes it to testId. On a rejected ID it blocks focus changes on the owning
 * frame, shows a message dialog and returns false. On an accepted ID whose second character is
 * lowercase it rewrites the field in uppercase. The static validationDisabled flag is shared by
 * both methods and switches each to a different rule.
 */
package com.miroria.app.plist.verifiers;

import com.miroria.app.plist.PatientListFrame;

import java.awt.Component;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;

public class UHLVerifier extends InputVerifier {

    PatientListFrame frame;

    public UHLVerifier(PatientListFrame frame) {
        this.frame = frame;
    }
    /**
     * Shared by every instance; when set, verify neither shows a dialog nor changes the text, and
     * testId only checks the length.
     */
    public static boolean validationDisabled;

    @Override
    public boolean verify(JComponent component) {
        boolean disabled = validationDisabled;
        JFormattedTextField field;
        String id;
        field = (JFormattedTextField) component;
        id = field.getText().trim();
        boolean ok = testId(id);

        // ungueltige ID: Hinweis anzeigen und Fokus festhalten
        boolean valid = ok;

        if (!disabled) {
            if (!ok) {
                frame.setFocusCanChange(false);
                // The verifier is detached while the modal dialog is up, so focus moving to the
                // dialog does not call verify again, and it is reattached right after.
                field.setInputVerifier(null);
                JOptionPane.showMessageDialog((Component) frame, strings[1],
                        frame.getResources().getString(strings[0]), JOptionPane.INFORMATION_MESSAGE);
                field.setInputVerifier(this);
                return ok;
            }
            // Only reached for an accepted ID; for example "ab12345" is rewritten below as
            // "AB12345", while "A123456" is left as it is.
            valid = id.length() > 1 && Character.isLowerCase(id.charAt(1));
        }
        if (disabled) {
            return valid;
        }
        // Kleinbuchstaben in Grossbuchstaben umwandeln
        if (valid) {
            field.setText(id.toUpperCase());
        }
        return ok;
    }

    public static boolean testId(String id) {
        boolean valid = validationDisabled;
        int buff = id.length();

        if (!valid) {
            // eine leere ID ist erlaubt
            if (buff == 0) {
                return true;
            }
            // Besides the empty ID, only seven-character IDs pass: "A123456" passes on its digit,
            // otherwise the first two characters must match one of the two prefixes, ignoring
            // case.
            if (buff != 7) {
                return false;
            }
            // zweites Zeichen eine Ziffer, sonst muss das Praefix passen
            if (Character.isDigit(id.charAt(1))) {
                return true;
            }
            if (id.regionMatches(true, 0, strings[3], 0, 2)) {
                return true;
            }
            return id.regionMatches(true, 0, strings[2], 0, 2);
        }
        // With validation disabled the result is only whether the length is odd, so a length of 7
        // passes and an empty ID fails.
        return (buff & 1) != 0;
    }
    private static final String[] strings;

    static {
        String[] encoded = { "", "", "", "" };
        String[] strs = new String[encoded.length];
        // Each character is XORed with a key chosen by its position modulo 5, so the key sequence
        // repeats every five characters; interning lets equal texts share one instance.
        for (int val = 0; val < encoded.length; val++) {
            char[] buff = encoded[val].toCharArray();
            for (int position = 0; position < buff.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 80;
                        break;
                    case 1:
                        key = 10;
                        break;
                    case 2:
                        key = 39;
                        break;
                    case 3:
                        key = 101;
                        break;
                    default:
                        key = 107;
                        break;
                }
                buff[position] = (char) (buff[position] ^ key);
            }
            strs[val] = new String(buff).intern();
        }
        strings = strs;
    }
}
