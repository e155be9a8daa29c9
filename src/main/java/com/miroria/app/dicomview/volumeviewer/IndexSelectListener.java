/*
 * Forwards the selected entry of the viewer's index combo box to selectIndex.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class IndexSelectListener implements ItemListener {
    final Viewer owner;

    IndexSelectListener(Viewer owner) {
        this.owner = owner;
    }

    public void itemStateChanged(ItemEvent e) {
        int _index = owner.indexBox.getSelectedIndex();

        // getSelectedIndex returns -1 when nothing is selected, so that case is skipped.
        if (_index >= 0) {
            owner.selectIndex(_index);
        }
    }
}
