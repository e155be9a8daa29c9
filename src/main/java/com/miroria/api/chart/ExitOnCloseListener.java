/*
 * Ends the whole JVM with status 0 when an attached window is closing.
 */
package com.miroria.api.chart;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnCloseListener extends WindowAdapter {
    @Override
    public void windowClosing(WindowEvent wev) {
        System.exit(0);
    }
}
