package com.miroria.app.datascreen;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A print action listener.
 */
class PrintActionListener2 implements ActionListener {
    final DataFrame frame;
    final ActionPanel panel;

    /**
     * Creates the listener.
     * @param panel The surrounding panel.
     * @param frame The screen to print.
     */
    PrintActionListener2(ActionPanel panel, DataFrame frame) {
        super();

        this.panel = panel;
        this.frame = frame;
    }

    /**
     * Prints the frame.
     * @param event The event.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        frame.print(2);
    }
}
