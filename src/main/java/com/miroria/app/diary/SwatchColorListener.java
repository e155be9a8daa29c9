/*
 * Change listener for a swatch's colour model. When DiaryFrame.state is 0, it copies a non-null
 * new colour into the panel's selectedColor and keeps the old one for null. It repaints the panel
 * on every change.
 */
package com.miroria.app.diary;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SwatchColorListener implements ChangeListener{
    final ColorSwatchPanel panel;

    SwatchColorListener(
            ColorSwatchPanel colorswatchpanel)
    {
        this.panel = colorswatchpanel;
    }

    public void stateChanged(ChangeEvent ev)
    {
        if(DiaryFrame.state == 0 && this.panel.selectionModel.getSelectedColor() != null) {
            this.panel.selectedColor = this.panel.selectionModel.getSelectedColor();
        }

        this.panel.repaint();
    }
}
