/*
 * Keeps a consent dialog's text area in step with its item combo: each combo action puts the
 * selected pair's suffix into the text area.
 */
package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Referenced classes of package com.miroria.app.datascreen:
// AConsent, LabelPair, ConsentDialog

class ComboSelectionListener implements ActionListener
{

    final AConsent consent;
    final ConsentDialog dialog;

    ComboSelectionListener(ConsentDialog consentdialog, AConsent aconsent)
    {
        dialog = consentdialog;
        consent = aconsent;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // The combo must hold only LabelPair items and have a selection, or the cast or the suffix
        // read fails.
        LabelPair labelpair = (LabelPair)dialog.itemCombo.getSelectedItem();
        dialog.textArea.setText(labelpair.suffix);
    }
}
