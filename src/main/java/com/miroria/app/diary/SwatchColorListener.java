package com.miroria.app.diary;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SwatchColorListener implements ChangeListener{
    final ColorSwatchPanel this$0;

    SwatchColorListener(
            ColorSwatchPanel colorswatchpanel)
    {
        this.this$0 = colorswatchpanel;
    }

    public void stateChanged(ChangeEvent ev)
    {
        if(DiaryFrame.state == 0 && this.this$0.selectionModel.getSelectedColor() != null) {
            this.this$0.selectedColor = this.this$0.selectionModel.getSelectedColor();
        }

        this.this$0.repaint();
    }
}
