/*
 * Stores the chosen operator on the result panel and, unless an update is already running, resets
 * the category box to a resource string and the sort mode to index 0, then recalculates and
 * repaints.
 */
package com.miroria.app.audit;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class OperatorSelectionListener implements ItemListener {
    final ResultPanel resultPanel;
    private static final String resetItemKey;

    // decodes the resource key
    static {
        // Each character is XORed with one of five keys cycling by position, giving the resource
        // key used below.
        char[] sb = "".toCharArray();
        int nIndex = 0;
        while (nIndex < sb.length) {
            switch (nIndex % 5) {
                case 0 -> sb[nIndex] = (char) (sb[nIndex] ^ 110);
                case 1 -> sb[nIndex] = (char) (sb[nIndex] ^ 45);
                case 2 -> sb[nIndex] = (char) (sb[nIndex] ^ 124);
                case 3 -> sb[nIndex] = (char) (sb[nIndex] ^ 89);
                default -> sb[nIndex] = (char) (sb[nIndex] ^ 86);
            }
            ++nIndex;
        }
        resetItemKey = new String(sb).intern();
    }

    OperatorSelectionListener(ResultPanel resultPanel) {
        this.resultPanel = resultPanel;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        resultPanel.operator = (Operator) event.getItem();

        // The updating flag keeps listeners on the category and mode boxes that check it from
        // recalculating while this handler sets those boxes.
        if (!resultPanel.updating) {
            try {
                resultPanel.updating = true;
                resultPanel.categoryBox.setSelectedItem(AuditFrame.getResource().getString(OperatorSelectionListener.resetItemKey));
                resultPanel.sortOrder = 0;
                resultPanel.modeBox.setSelectedIndex(resultPanel.sortOrder);
                resultPanel.Recalc();
                resultPanel.repaint();
            } finally {
                // Reset in finally so a failing Recalc does not leave the panel ignoring later
                // selections.
                resultPanel.updating = false;
            }
        }
    }
}
