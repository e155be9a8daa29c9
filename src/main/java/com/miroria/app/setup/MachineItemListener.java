/*
 * Shows an information dialog each time the watched item becomes selected. The dialog takes its
 * message and its title from the setup resource bundle, using two keys that decrypt builds once
 * when the class loads.
 */
package com.miroria.app.setup;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JOptionPane;

class MachineItemListener implements ItemListener {
    final MachinePanel panel;
    /**
     * Index 0 holds the message key and index 1 the title key. Both are built during static
     * initialisation, before any event can arrive.
     */
    private static final String[] strings = {
        decrypt(""),
        decrypt("")
    };

    MachineItemListener(MachinePanel panel) {
        this.panel = panel;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // Deselection events are ignored, so switching the item off shows nothing.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            JOptionPane.showMessageDialog(panel, SetupDialog.getResource().getString(strings[0]),
                SetupDialog.getResource().getString(strings[1]),
                JOptionPane.INFORMATION_MESSAGE);
        }
    }
    
    /**
     * XORs each char with a key picked by its index modulo 5 (74, 109, 103, 76, 99), so index 6
     * uses 109. Applying the same mask twice restores the input. The result is interned.
     */
    private static String decrypt(String s) {
        char[] data = s.toCharArray();
        int length = data.length;
        int i = 0;
        while (i < length) {
            int k;
            switch (i % 5) {
                case 0:
                    k = 74;
                    break;
                case 1:
                    k = 109;
                    break;
                case 2:
                    k = 103;
                    break;
                case 3:
                    k = 76;
                    break;
                default:
                    k = 99;
                    break;
            }
            data[i] ^= k;
            i++;
        }
        return new String(data).intern();
    }
}
