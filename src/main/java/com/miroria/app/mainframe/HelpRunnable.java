/*
 * Runnable that opens context help for whichever component has focus inside the given data frame,
 * and does nothing when that frame has no focus owner.
 */
package com.miroria.app.mainframe;

import com.miroria.api.help.AHelp;
import com.miroria.app.datascreen.DataFrame;

import java.awt.Component;

class HelpRunnable implements Runnable {
    HelpRunnable(MiroriaFrame mainFrame, DataFrame curFrame) {
        this.mainFrame = mainFrame;
        this.curFrame = curFrame;
    }

    public void run() {
        Component focusOwner = this.curFrame.getFocusOwner();
        if (!MiroriaFrame.bypass) {
            if (focusOwner == null) {
                return;
            }
        }

        // Help is chosen by the component focused at the moment run executes, not when the
        // runnable was created.
        AHelp.showHelp(focusOwner);
    }

    final DataFrame curFrame;
    final MiroriaFrame mainFrame;
}
