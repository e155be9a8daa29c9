/*
 * Creates a password field whose down-arrow and up-arrow keys are bound to two action objects. The
 * action names are produced once by a static initializer using a position-keyed XOR decode. Both
 * constructors end in the same wiring, followed by Lang.setOrientation.
 */
package com.miroria.api.controls;

import com.miroria.api.utils.Lang;

import java.awt.event.KeyEvent;

import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

public class APasswordField extends JPasswordField {
    private static final long serialVersionUID = -2218583384441728172L;
    /**
     * Keys used in the action and input maps
     */
    private static final String[] ACTION_KEYS;

    public APasswordField() {
        // Delegates with zero columns, so every instance goes through the key-binding setup below.
        this(0);
    }

    public APasswordField(int columns) {
        super(columns);
        setDoubleBuffered(false);
        // Index 1 names the down-arrow action and index 0 the up-arrow one. Each action-map key
        // must equal the matching input-map value for the keystroke to reach its action.
        PasswordFieldFocusNextAction nextAction = new PasswordFieldFocusNextAction(this, ACTION_KEYS[1]);
        getActionMap().put(ACTION_KEYS[1], nextAction);
        PasswordFieldFocusPreviousAction previousAction = new PasswordFieldFocusPreviousAction(this, ACTION_KEYS[0]);
        getActionMap().put(ACTION_KEYS[0], previousAction);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), ACTION_KEYS[1]);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), ACTION_KEYS[0]);
        Lang.setOrientation(this);
    }

    /**
     * Reverses the XOR encoding of the stored key strings
     */
    private static String decode(String encoded) {
        // Each character is XORed with a value chosen by its position modulo 5. This decoder is
        // private, so it only decodes this class's own strings.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 82;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Filled at class load, before any constructor reads the array.
        String[] keys = new String[2];
        keys[0] = decode("");
        keys[1] = decode("");
        ACTION_KEYS = keys;
    }
}
