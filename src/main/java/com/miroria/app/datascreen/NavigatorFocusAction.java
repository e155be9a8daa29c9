/*
 * Named action that moves focus to the navigator of the frame that holds the screen panel; the
 * given string becomes the action's name.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NavigatorFocusAction
    extends AbstractAction
{
    final ScreenPanel screen;

    NavigatorFocusAction (final ScreenPanel screen, final String string)
    {
        super (string);
        this.screen = screen;
    }

    @Override
    public void actionPerformed (ActionEvent event)
    {
        screen.getFrame().setNavigatorFocus();
    }
    
}
