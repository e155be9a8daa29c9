/*
 * Key listener that hides the value history popup when Escape is pressed and ignores every other
 * key.
 */
package com.miroria.app.datascreen;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EscapeKeyListener extends KeyAdapter
{
    final ValueHistory history;

    EscapeKeyListener (ValueHistory history)
    { this.history = history; }

    @Override
    public void keyPressed (KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.VK_ESCAPE)
            history.setVisible (false);
    }
}
