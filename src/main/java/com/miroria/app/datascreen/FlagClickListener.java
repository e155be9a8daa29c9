/*
 * Toggles a flag in a flag dialog when its label is clicked, using the label's component name as
 * the flag key.
 */
package com.miroria.app.datascreen;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// Referenced classes of package com.miroria.app.datascreen:
// FlagLabel, FlagDialog

class FlagClickListener extends MouseAdapter
{

    final FlagLabel flagLabel;
    final FlagDialog dialog;

    FlagClickListener(FlagLabel flagLabel, FlagDialog flagdialog)
    {
        super();
        this.flagLabel = flagLabel;
        dialog = flagdialog;
    }

    public void mouseClicked(MouseEvent mouseevent)
    {
        // getName returns whatever was set with setName, so each label's name must match the key
        // the dialog expects.
        dialog.toggleSelection(flagLabel.getName());
    }
}
