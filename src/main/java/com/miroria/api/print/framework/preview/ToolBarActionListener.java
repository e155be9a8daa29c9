package com.miroria.api.print.framework.preview;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Requests validation and then sets the validation check box according to
 * whether the exam is validated.
 */
class ToolBarActionListener implements ActionListener {

    final PFAbstractPreview.PFPrintPreviewToolBar toolBar;

    ToolBarActionListener(PFAbstractPreview.PFPrintPreviewToolBar toolBar) {
        this.toolBar = toolBar;
    }

    public void actionPerformed(ActionEvent e) {

        toolBar.requestValidation();
        // The check box mirrors the state after the request, whether or not the validation
        // succeeded.
        if ((toolBar).preview.isExamValidated()) {
            (toolBar).preview.validationCheckBox.setSelected(true);
        } else {
            (toolBar).preview.validationCheckBox.setSelected(false);
        }
    }
}
