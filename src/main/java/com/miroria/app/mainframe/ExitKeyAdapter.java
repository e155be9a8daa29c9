/*
 * Key listener that ends the whole program with exit status 0 when the typed character is Escape
 * (27), line feed (10) or space (32). Any other typed key is ignored.
 */
package com.miroria.app.mainframe;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Exits the program when Escape, Enter or space is typed.
 */
class ExitKeyAdapter extends KeyAdapter {
    ExitKeyAdapter(RandomTipFrame tipFrame) {
        this.tipFrame = tipFrame;
    }

    /**
     * Once a key matches, the nested tests fall through to a System.exit(0). Escape skips every
     * test and reaches the last exit, while line feed and space reach the inner exits. Enter
     * arrives in keyTyped as line feed.
     */
    public void keyTyped(KeyEvent event) {
        boolean bypass = MiroriaFrame.bypass;
        int status;
        if (!bypass && event.getKeyChar() != 27) {
            if (!bypass && event.getKeyChar() != 10) {
                if (!bypass && event.getKeyChar() != 32) {
                    return;
                }

                status = 0;
                if (!bypass) {
                    System.exit(status);
                }
            }

            status = 0;
            if (!bypass) {
                System.exit(status);
            }
        }

        status = 0;
        System.exit(status);
    }

    final RandomTipFrame tipFrame;
}
