/*
 * On each change event, asks the DiaryColumnPane to highlight the column at the index now selected
 * in its selection model.
 */
package com.miroria.app.diary;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TabChangeListener
        implements ChangeListener {
    final DiaryColumnPane pane;

    TabChangeListener(DiaryColumnPane pane) {
        this.pane = pane;
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        this.pane.highlightColumn(this.pane.selectionModel.getSelectedIndex());
    }
}
