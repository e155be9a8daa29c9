/*
 * Sets the panel's autoTool auto value when an action arrives: false if primaryButton is selected,
 * otherwise true if secondaryButton is; with neither selected nothing changes.
 */
package com.miroria.app.dicomview.measurement;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ControlPanelToggleListener implements ActionListener
{
    final MeasurementToolPanel panel;

    ControlPanelToggleListener(MeasurementToolPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (panel.primaryButton.isSelected()) {

            panel.autoTool.setAutoValue(false);
            return;
        }

        if (panel.secondaryButton.isSelected()) {

            panel.autoTool.setAutoValue(true);
        }
    }
}
