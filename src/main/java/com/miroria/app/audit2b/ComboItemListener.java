package com.miroria.app.audit2b;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ComboItemListener implements ItemListener {
    final TrendChart this$0;

    ComboItemListener(TrendChart chart) {
        this.this$0 = chart;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        this.this$0.selectedKit = (String) this.this$0.kitBox.getSelectedItem();
        this.this$0.repaint();
    }
}
