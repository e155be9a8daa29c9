package com.miroria.api.print.framework.preview;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JToggleButton;

/**
 * Mouse listener for buttons which paints the border of a button while the mouse pointer
 * hovers over it, and keeps it painted for a selected {@link javax.swing.JToggleButton}.
 */
final class ToggleBorderHoverAdapter extends MouseAdapter {

    /**
     * Enables the painted border of the button when the mouse pointer enters it.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        AbstractButton button = (AbstractButton) e.getSource();
        button.setBorderPainted(true);
    }

    /**
     * When the mouse pointer leaves the button, the border stays painted only if the button
     * is a selected toggle button.
     */
    @Override
    public void mouseExited(MouseEvent e) {

        AbstractButton button = (AbstractButton) e.getSource();
        boolean isToggleButton = button instanceof JToggleButton;
        if (PFAbstractPreview.stateFlag != 0) {
            button.setBorderPainted(isToggleButton);
            return;
        }
        boolean selected = isToggleButton && button.isSelected();
        button.setBorderPainted(selected);
    }

}
