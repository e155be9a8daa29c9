package com.miroria.app.audit;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ComboSelectionListener2 implements ItemListener {
    ComboSelectionListener2(ReportPanel reportPanel) {
        this.reportPanel = reportPanel;
    }

    final ReportPanel reportPanel;

    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        reportPanel.mode = reportPanel.typeCombo.getSelectedIndex();
        reportPanel.refreshView();
    }
}
