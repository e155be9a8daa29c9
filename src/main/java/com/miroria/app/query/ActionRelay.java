/*
 * Rebuilds a result frame's query on each action event by handing that frame's stored SQL back to
 * its owner's executeQuery method.
 */
package com.miroria.app.query;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionRelay implements ActionListener
{
    final ResultFrame resultFrame;

    ActionRelay(ResultFrame frame)
    {
        this.resultFrame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        resultFrame.owner.executeQuery(resultFrame.sql);
    }
}
