/*
 * Binds a named Swing action to a frame, so any button or menu item built from it runs the frame's
 * runAction.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Referenced classes of package com.miroria.app.datascreen:
// DataFrame

class DataFrameAction extends AbstractAction
{

    final DataFrame frame;

    DataFrameAction(final DataFrame f, String s)
    {
        // The string becomes the action's NAME, which buttons and menu items show as their text.
        super(s);
        frame = f;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        frame.runAction();
    }
}
