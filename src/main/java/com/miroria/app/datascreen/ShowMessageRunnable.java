/*
 * Shows a message dialog over the application frame while the button panel's input field has no
 * verifier, and then gives the field the panel's verifier back.
 */
package com.miroria.app.datascreen;

import com.miroria.api.utils.AGlobal;

import javax.swing.JOptionPane;

class ShowMessageRunnable
    implements Runnable
{
    final String message;
    final String title;
    final int messageType;
    final ButtonPanel2 panel;

    ShowMessageRunnable (ButtonPanel2 panel, String message, String title, int messageType)
    {
        this.panel = panel;
        this.message = message;
        this.title = title;
        this.messageType = messageType;
    }

    @Override
    public void run()
    {
        // The verifier is consulted whenever focus tries to leave the field, so removing it stops
        // it from blocking the move to the dialog.
        panel.inputField.setInputVerifier (null);
        JOptionPane.showMessageDialog (AGlobal.getFrame(), message, title, messageType);
        // The field gets panel.inputVerifier, not whatever it held before, and this line is not
        // reached if the dialog throws.
        panel.inputField.setInputVerifier (panel.inputVerifier);
    }
}
