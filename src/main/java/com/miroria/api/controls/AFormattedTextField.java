/*
 * Builds a masked formatted text field with custom key bindings. The down-arrow and Enter keys
 * share one action-map entry, and the up-arrow key maps to another. A static initializer produces
 * the two entry names once, using a position-keyed XOR decode. The constructor puts the actions in
 * the action map, maps the keystrokes to them in the input map, adds a focus handler and then
 * applies Lang.setOrientation.
 */
package com.miroria.api.controls;

import com.miroria.api.utils.Lang;

import java.awt.event.KeyEvent;

import javax.swing.JFormattedTextField;
import javax.swing.KeyStroke;
import javax.swing.text.MaskFormatter;

public class AFormattedTextField extends JFormattedTextField {
    /**
     * Keys used in the action and input maps
     */
    private static final String[] ACTION_KEYS;

    public AFormattedTextField(MaskFormatter mf) {
        super(mf);
        setDoubleBuffered(false);

        // Index 1 names the forward action. The same string serves as the action-map key and the
        // input-map value, so the two must match for a keystroke to reach its action.
        FormattedFieldFocusNextAction nextAction = new FormattedFieldFocusNextAction(this, ACTION_KEYS[1]);
        getActionMap().put(ACTION_KEYS[1], nextAction);
        FormattedFieldFocusPreviousAction previousAction = new FormattedFieldFocusPreviousAction(this, ACTION_KEYS[0]);
        getActionMap().put(ACTION_KEYS[0], previousAction);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), ACTION_KEYS[1]);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), ACTION_KEYS[0]);
        // Enter reuses index 1, so it fires the same action object as the down arrow.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ACTION_KEYS[1]);
        addFocusListener(new AFormattedTextFieldFocusHandler(this));

        Lang.setOrientation(this);
    }

    /**
     * Reverses the XOR encoding of the stored key strings
     */
    private static String decode(String encoded) {
        // Each character is XORed with one of five values, chosen by its position modulo 5, so
        // running decode twice gives back the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the canonical instance, so equal decoded keys share one String object.
        return new String(chars).intern();
    }

    static {
        // Runs once at class load, before any constructor reads ACTION_KEYS. Index 0 becomes the
        // up-arrow entry and index 1 the down-arrow and Enter entry.
        String[] keys = new String[2];
        keys[0] = decode("");
        keys[1] = decode("");
        ACTION_KEYS = keys;
    }
}
