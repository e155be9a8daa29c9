package org.hs.jfc.test;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Ends the stand-alone demo when its frame is closed. */
class ExampleWindowListener extends WindowAdapter {

    private final ExampleApplet applet;

    ExampleWindowListener(ExampleApplet applet) {
        this.applet = applet;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        applet.stop();
        applet.destroy();
        e.getWindow().dispose();
    }
}
