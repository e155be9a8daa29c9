/*
 * Closes a case selector on an action: it drops the selector's layout manager, clears its records
 * reference and then disposes the window.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Referenced classes of package com.miroria.app.datascreen:
// CaseSelector

class CloseListener implements ActionListener
{

    final CaseSelector caseSelector;

    CloseListener(CaseSelector caseselector)
    {
        caseSelector = caseselector;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        caseSelector.getContentPane().setLayout(null);
        // The records are cleared before dispose, so the selector no longer holds them once the
        // window is closed.
        caseSelector.records = null;
        caseSelector.dispose();
    }
}
