/*
 * Non-floating rollover toolbar that builds icon buttons for the viewer. Tool toggles share one
 * ButtonGroup, so at most one is selected, and setPanel selects the first component once the
 * canvas is known.
 */
package com.miroria.app.dicomview.volumeviewer;

import com.miroria.api.utils.GUIHelpers;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class ToolBar extends JToolBar {
    ImageCanvas panel;
    ButtonGroup group = new ButtonGroup();

    ToolBar() {
        setFloatable(false);
        setRollover(true);
    }

    public void setPanel(ImageCanvas panel) {
        // Component 0 must already exist and be a button, so buttons are added before this call.
        this.panel = panel;
        ((AbstractButton) getComponent(0)).setSelected(true);
    }

    public JToggleButton addTool(Icon icon, Class<? extends Tool> toolClass, String toolTipText) {
        JToggleButton button = createToggleButton(icon);
        group.add(button);
        button.setToolTipText(toolTipText);

        // Each tool button gets its own ToolActionListener bound to this toolbar and the tool
        // class.
        ToolActionListener listener = new ToolActionListener(this, toolClass);

        button.addActionListener(listener);
        // Not focusable, so clicking a tool leaves keyboard focus where it was.
        button.setFocusable(false);
        add(button);

        return button;
    }

    public JButton addButton(Icon icon, String toolTipText) {
        JButton button = createButton(icon);

        button.setToolTipText(toolTipText);
        button.setFocusable(false);
        add(button);

        return button;
    }

    /**
     * Shared look for plain buttons; createToggleButton applies the same settings to toggles.
     */
    static JButton createButton(Icon icon) {
        JButton button = new JButton(icon);

        button.setAlignmentY(0.5f);
        button.setBorderPainted(false);
        button.setRequestFocusEnabled(false);
        button.setMargin(new Insets(1, 4, 1, 4));
        button.addMouseListener(GUIHelpers.getArmListener());
        button.addChangeListener(GUIHelpers.getChangeListener());

        return button;
    }

    /**
     * Unlike addTool, this does not put the button in the group, so it toggles independently of
     * the tools.
     */
    public JToggleButton addToggleButton(Icon icon, String toolTipText) {
        JToggleButton button = createToggleButton(icon);

        button.setToolTipText(toolTipText);
        button.setFocusable(false);
        add(button);

        return button;
    }

    static JToggleButton createToggleButton(Icon icon) {
        JToggleButton button = new JToggleButton(icon);

        button.setAlignmentY(0.5f);
        button.setBorderPainted(false);
        button.setRequestFocusEnabled(false);
        button.setMargin(new Insets(1, 4, 1, 4));
        button.addMouseListener(GUIHelpers.getArmListener());
        button.addChangeListener(GUIHelpers.getChangeListener());

        return button;
    }

}
