package com.miroria.api.print.framework.preview;

import com.miroria.api.framework.accesscontrol.AbstractAuthenticationSession;

/**
 * Updates the validation state of the tool bar once a session has been
 * authenticated.
 */
class ToolBarAuthSessionListener extends AbstractAuthenticationSession {

    final PFAbstractPreview.PFPrintPreviewToolBar toolBar;

    ToolBarAuthSessionListener(PFAbstractPreview.PFPrintPreviewToolBar toolBar) {
        this.toolBar = toolBar;
    }


    /**
     * Called once a session is authenticated, so the tool bar reflects the new session.
     */
    public void authenticatedSession() {
        this.toolBar.updateValidation();
    }
}
