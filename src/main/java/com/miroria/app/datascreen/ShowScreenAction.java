/*
 * Bound by Summary to F3; selects the screen numbered by summary.current in the owner frame, going
 * back to the screen that was last chosen.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Referenced classes of package com.miroria.app.datascreen:
// Summary

class ShowScreenAction extends AbstractAction
{

    final Summary summary;

    ShowScreenAction(Summary s, String s1)
    {
        super(s1);
        summary = s;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        summary.owner.select(summary.current);
    }
}
