/*
 * Named action that runs the reporter's performAction; the given string becomes the action's name.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ReporterAction
    extends AbstractAction
{
    final Reporter reporters;

    ReporterAction (Reporter reporters, String string)
    {
        super (string);
        this.reporters = reporters;
    }

    @Override
    public void actionPerformed (ActionEvent event)
    { reporters.performAction(); }
}
