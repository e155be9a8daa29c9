/*
 * Writes the string form of the chosen variable into the field the value history popup is anchored
 * to, using the given record tree, then hides the popup.
 */
package com.miroria.app.datascreen;

import com.miroria.api.calculator.Variable;
import com.miroria.api.data.RecordTree;
import com.miroria.api.datascreen.AField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyValueListener
    implements ActionListener
{
    final RecordTree tree;
    final Variable variable;
    final ValueHistory history;

    ApplyValueListener (ValueHistory history, RecordTree tree, Variable variable)
    {
        this.history = history;
        this.tree = tree;
        this.variable = variable;
    }

    @Override
    public void actionPerformed (ActionEvent event)
    {
        ((AField)history.anchor).setValue (tree, variable.toString());
        // The popup is hidden only after setValue returns; if setValue throws, the popup stays
        // open.
        history.setVisible (false);
    }
}
