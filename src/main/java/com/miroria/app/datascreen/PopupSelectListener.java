/*
 * Popup listener that refreshes the TabPopupAdapter's panel on every selection, whatever index,
 * status or ok flag is passed.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.APopupListener;

class PopupSelectListener implements APopupListener {
    final TabPopupAdapter panel;

    PopupSelectListener(TabPopupAdapter panel) {
        this.panel = panel;
    }

    @Override
    public void select(int index, String status, boolean isOk) {
        panel.panel.refresh();
    }
}
