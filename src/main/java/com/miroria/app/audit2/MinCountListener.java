/*
 * Calls the panel's applyMinCount on every edit of the count field's document, whether text is
 * inserted or removed or the attributes change, so the panel takes up the new count as it is
 * typed.
 */
package com.miroria.app.audit2;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Applies the count of items when the count field changes. */
class MinCountListener implements DocumentListener
{
    final Audit2DistributionPanel panel;

    MinCountListener(Audit2DistributionPanel panel)
    {
        this.panel = panel;
    }

    public void insertUpdate(DocumentEvent e)
    {
        panel.applyMinCount();
    }

    public void removeUpdate(DocumentEvent e)
    {
        panel.applyMinCount();
    }

    public void changedUpdate(DocumentEvent e)
    {
        panel.applyMinCount();
    }
}
