/*
 * Button handler that creates a fresh measurement tool of the given class and installs it on the
 * toolbar's panel.
 */
package com.miroria.app.dicomview.volumeviewer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;

class ToolActionListener implements ActionListener {
    final ToolBar toolBar;
    final Class toolClass;

    ToolActionListener(ToolBar toolBar, Class toolClass) {
        this.toolBar = toolBar;
        this.toolClass = toolClass;
    }

    public void actionPerformed(ActionEvent e) {
        Tool tool = null;
        try {
            if (toolClass != null) {
                // The tool class needs a public constructor taking an ImageCanvas, and the panel
                // is passed as that argument.
                Constructor constructor = toolClass.getConstructor(new Class[] { ImageCanvas.class});
                tool = (Tool) constructor.newInstance(new Object[] { toolBar.panel});
            }
        } catch (Exception ex) {
            // If the class is null or reflection fails, tool stays null, and the panel's current
            // tool is simply turned off.
            ex.printStackTrace();
        }
        toolBar.panel.setMeasurementTool(tool);
    }
}
