/*
 * Stores the chosen filter on the result panel and, unless an update is already running, resets
 * the operator box and the sort mode, then recalculates and repaints.
 */
package com.miroria.app.audit;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FilterSelectionListener implements ItemListener {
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
                case 0 -> sb[nIndex] = (char) (sb[nIndex] ^ 86);
                case 1 -> sb[nIndex] = (char) (sb[nIndex] ^ 32);
                case 2 -> sb[nIndex] = (char) (sb[nIndex] ^ 102);
                case 3 -> sb[nIndex] = (char) (sb[nIndex] ^ 18);
                default -> sb[nIndex] = (char) (sb[nIndex] ^ 10);
            }
            ++nIndex;
        }
        resetItemKey = new String(sb).intern();
    }

    FilterSelectionListener(ResultPanel resultPanel) {
        this.resultPanel = resultPanel;
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        resultPanel.filter = (String) itemEvent.getItem();

        // The updating flag stops re-entry: setting the operator and mode boxes below fires their
        // listeners, and those that check the flag skip their own recalculation.
        if (!resultPanel.updating) {
            try {
                resultPanel.updating = true;
                resultPanel.operatorBox.setSelectedItem(AuditFrame.getResource().getString(resetItemKey));
                resultPanel.sortOrder = 0;
                resultPanel.modeBox.setSelectedIndex(resultPanel.sortOrder);
                resultPanel.Recalc();
                resultPanel.repaint();
            } finally {
                resultPanel.updating = false;
            }
        }
    }
}
