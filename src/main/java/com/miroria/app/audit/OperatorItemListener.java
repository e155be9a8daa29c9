/*
 * Reacts to a new operator choice in the risk graph panel: stores the chosen operator, resets the
 * analyte and match selections to their defaults, and repaints. The panel's active flag guards
 * against re-entry while those combos change.
 */
package com.miroria.app.audit;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OperatorItemListener implements ItemListener {
    final RiskGraphPanel panel;

    OperatorItemListener(RiskGraphPanel panel) {
        this.panel = panel;
    }

    private final static String s[] = decode(new String[]{
            ""
    });

    // Restores the encoded texts
    private static String[] decode(String[] values) {
        // Each character is XORed with one of five fixed keys picked by its index modulo 5;
        // entries are replaced in place and interned.
        for (int i = 0; i < values.length; i++) {
            char[] chars = values[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 5) {
                    case 0:
                        key = 124;
                        break;
                    case 1:
                        key = 60;
                        break;
                    case 2:
                        key = 92;
                        break;
                    case 3:
                        key = 21;
                        break;
                    default:
                        key = 18;
                        break;
                }
                chars[j] = (char) (chars[j] ^ key);
            }
            values[i] = new String(chars).intern();
        }
        return values;
    }

    public void itemStateChanged(ItemEvent e) {
        boolean b = AuditFrame.loaded;

        // JComboBox sends the deselect event before the select event, so after both the panel
        // holds the newly chosen operator.
        panel.operator = (Operator) e.getItem();
        if (!b) {
            // Setting the combos below fires their own listeners; if that re-enters here, it
            // returns at once, and finally clears the flag even if a step throws.
            if (panel.active) return;
            try {
                panel.active = true;
                panel.analyteCombo.setSelectedItem(AuditFrame.getResource().getString(s[0]));
                panel.mode = 0;
                panel.matchCombo.setSelectedIndex(panel.mode);
                panel.repaint();
            } finally {
                panel.active = false;
            }
        } else {
            panel.active = false;
        }
    }
}
