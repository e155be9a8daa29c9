/*
 * Terminates the JVM with status zero as soon as a window starts closing.
 */
package com.miroria.app.stimulation;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseHandler extends WindowAdapter {
    @Override
    public void windowClosing(final WindowEvent windowevent) {
        System.exit(0);
    }
}
