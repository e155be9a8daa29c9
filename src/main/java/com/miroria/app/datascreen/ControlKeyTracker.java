/*
 * Keyboard post-processor that copies the Control key's state into the shared static flag
 * ButtonPanel2.controlPressed, setting it on press and clearing it on release.
 */
package com.miroria.app.datascreen;

import java.awt.KeyEventPostProcessor;
import java.awt.event.KeyEvent;

final class ControlKeyTracker
    implements KeyEventPostProcessor
{
    @Override
    public boolean postProcessKeyEvent(KeyEvent keyEvent)
    {
        if (keyEvent.getKeyCode() == KeyEvent.VK_CONTROL)
            if (keyEvent.getID() == KeyEvent.KEY_PRESSED)
                ButtonPanel2.controlPressed = true;
        if (keyEvent.getKeyCode() == KeyEvent.VK_CONTROL)
            if (keyEvent.getID() == KeyEvent.KEY_RELEASED)
                ButtonPanel2.controlPressed = false;
        // Returning false leaves the event unconsumed, so any later post-processors still receive
        // it.
        return false;
    }
}
