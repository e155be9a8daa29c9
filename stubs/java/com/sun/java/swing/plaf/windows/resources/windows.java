// Stand-in for the JDK's Windows look-and-feel resource bundle com.sun.java.swing.plaf.windows.resources.windows (Linux JDKs lack it): an empty bundle.
package com.sun.java.swing.plaf.windows.resources;

import java.util.ListResourceBundle;

/** An empty resource bundle: the Windows look and feel's texts are not on this platform. */
public final class windows extends ListResourceBundle {

    @Override
    protected Object[][] getContents() {
        return new Object[0][];
    }
}
