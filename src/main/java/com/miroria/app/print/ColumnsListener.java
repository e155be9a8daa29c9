package com.miroria.app.print;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** The radio buttons "2" to "4": how many charts are printed side by side. */
class ColumnsListener implements ActionListener {
    final ChartSelector selector;

    ColumnsListener(ChartSelector selector) {
        this.selector = selector;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        selector.columns = Integer.parseInt(e.getActionCommand());
    }
}
