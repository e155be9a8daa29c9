/*
 * Asks the consent dialog to refresh its save state after every insertion, removal or attribute
 * change in the document this listener is added to.
 */
package com.miroria.app.datascreen;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// Referenced classes of package com.miroria.app.datascreen:
// AConsent, ConsentDialog

class ConsentChangeListener implements DocumentListener
{

    final AConsent consent;
    final ConsentDialog dialog;

    ConsentChangeListener(ConsentDialog consentdialog, AConsent aconsent)
    {
        dialog = consentdialog;
        consent = aconsent;
    }

    public void insertUpdate(DocumentEvent documentevent)
    {
        dialog.refreshSaveState();
    }

    public void removeUpdate(DocumentEvent documentevent)
    {
        dialog.refreshSaveState();
    }

    /**
     * Swing fires this for attribute changes in styled documents rather than text edits; it runs
     * the same refresh, so any change is counted.
     */
    public void changedUpdate(DocumentEvent documentevent)
    {
        dialog.refreshSaveState();
    }
}
