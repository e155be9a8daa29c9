package com.miroria.app.audit2;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/** Sets the order of the counted items (all, first or last ones); the count field is used for the last two. */
class TypeComboListener implements ItemListener
{
    final Audit2DistributionPanel panel;

    TypeComboListener(Audit2DistributionPanel panel)
    {
        this.panel = panel;
    }

    public void itemStateChanged(ItemEvent e)
    {
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;
        panel.sortOrder = panel.typeCombo.getSelectedIndex();
        panel.minCountField.setEnabled(panel.sortOrder != 0);
        panel.Recalc();
        panel.repaint();
    }
}
