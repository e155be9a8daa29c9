package com.miroria.app.datascreen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * PressFlagMouseAdapter sets the dirty flag of its check box when the mouse
 * is pressed on it.
 */
class PressFlagMouseAdapter extends MouseAdapter
{
    final ScreenCheckBox checkBox;

    PressFlagMouseAdapter(ScreenCheckBox checkBox)
    {
        this.checkBox = checkBox;
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        checkBox.dirty = true;
    }
}
