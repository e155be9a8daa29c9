/*
 * When the owner's window is closing, stores the never-show check box state as a boolean property,
 * saves the properties and disposes the window.
 */
package com.miroria.app.mainframe;

import com.miroria.api.setup.AProperties;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * An adapter that stores the state of the owner's check box as a property
 * and disposes the owner whenever its window is closed.
 */
class PrefsWindowAdapter
        extends WindowAdapter {
    /**
     * Property name produced in the static block by XORing each character with a key that cycles
     * with position modulo 5.
     */
    private static final String PROPERTY_KEY;
    final TipDialog owner;

    PrefsWindowAdapter(TipDialog owner) {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent we) {
        // The value is set before save, so the saved properties include the current check box
        // state. Dispose comes last, after the state has been read from the check box.
        AProperties.setBool(PROPERTY_KEY, owner.neverShowCheckBox.isSelected());
        AProperties.save();
        owner.dispose();
    }
    static {
        char[] c = "".toCharArray();
        for (int i = 0; i < c.length; i++) {
            int k;
            // Example: position 3 uses key 45, since 3 % 5 == 3.
            switch (i % 5) {
                case 0:
                    k = 126;
                    break;
                case 1:
                    k = 13;
                    break;
                case 2:
                    k = 92;
                    break;
                case 3:
                    k = 45;
                    break;
                default:
                    k = 3;
                    break;
            }
            c[i] = (char) (c[i] ^ k);
        }
        PROPERTY_KEY = new String(c).intern();
    }
}
