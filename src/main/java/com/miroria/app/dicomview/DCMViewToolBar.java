package com.miroria.app.dicomview;

import com.miroria.api.utils.GUIHelpers;
import com.miroria.app.dicomview.interaction.InteractionTool;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Toolbar containing the DICOMViewTools.
 */
class DCMViewToolBar extends JToolBar implements ActionListener {
    final DCMViewDialog dialog;

    //~ Instance fields
    // --------------------------------------------------------------------------------------------

    /** Map between tool-name and tool for a given viewport. */
    protected HashMap<String, InteractionTool> tools = new HashMap<String, InteractionTool>();

    /** Map between tool-name and toggle-button for a given viewport. */
    protected HashMap<String, JToggleButton> toggleButtons = new HashMap<String, JToggleButton>();

    /** Viewport for this toolbar. */
    protected DCMViewport viewport;

    //~ Constructors
    // ------------------------------------------------------------------------

    /**
     * Create a DCMViewToolBar for a given viewport.
     *
     *
     * @param g owning dialog
     * @param viewport viewport for this toolbar
     */
    public DCMViewToolBar(DCMViewDialog g, DCMViewport viewport) {
        super(JToolBar.HORIZONTAL);
        dialog = g;
        this.viewport = viewport;
    }

    //~ Methods
    // ----------------------------------------------------------------------------------------

    /**
     * Get if this toolbar is floatable, by default false.
     *
     *
     * @return if this toolbar is floatable, by default false
     */
    public boolean isFloatable() {
        return false;
    }

    /**
     * Add an interaction-tool.
     *
     *
     * @param tool InteractionTool
     * @param label Label to display for the tool
     *
     * @return AbstractButton
     */
    public AbstractButton addTool(InteractionTool tool, String label) {
        JToggleButton button = GUIHelpers.createToolJToggleButton(tool.getIcon(), label);
        String toolName = tool.toString();
        button.setActionCommand(toolName);
        button.addActionListener(this);
        button.setFocusable(false);

        tools.put(toolName, tool);
        toggleButtons.put(toolName, button);
        add(button);

        return button;
    }

    /**
     * Add a button to this toolbar.
     *
     *
     * @param icon Icon
     * @param label Tooltip to display for the button
     *
     * @return AbstractButton
     */
    public AbstractButton addButton(Icon icon, String label) {
        JButton button = GUIHelpers.createToolAButton(icon, label);
        button.setFocusable(false);
        add(button);

        return button;
    }

    /**
     * Add a togglebutton to the toolbar (not related to an interaction-tool).
     *
     *
     * @param icon Icon
     * @param label Tooltip to display for the button
     *
     * @return AbstractButton
     */
    public AbstractButton addToggleButton(Icon icon, String label) {
        JToggleButton button = GUIHelpers.createToolJToggleButton(icon, label);
        button.setFocusable(false);
        add(button);

        return button;
    }

 

    /**
     * One of the tools buttons has been pressed.
     *
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {

        String toolName = e.getActionCommand();
        InteractionTool tool = tools.get(toolName);
        AbstractButton button = (AbstractButton) e.getSource();

        // Remove active tool from viewport
        viewport.setTool(null);

        // Deselect all tool-buttons except the selected one
        for (JToggleButton tb : toggleButtons.values() ) {
        	
                if (tb == button) {
                    if (tb.isSelected()) {
                        viewport.setTool(tool);
                    }
                } else {
                    tb.setSelected(false);
                }
          }
        
    }
}
