/*
 * Popup listener that refreshes the panel held by the TabPopupAdapter whenever an entry is chosen,
 * ignoring the index, status and ok flag it receives.
 */
package com.miroria.app.datascreen;

import com.miroria.api.controls.APopupListener;

class PopupSelectHandler implements APopupListener {
    final TabPopupAdapter panel;

    PopupSelectHandler(TabPopupAdapter panel) {
        this.panel = panel;
    }

    @Override
    public void select(int index, String status, boolean isOk) {
        panel.panel.refresh();
    }
}
