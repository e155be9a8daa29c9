// Stand-in for the Kunststoff look and feel's com.incors.plaf.kunststoff.KunststoffTheme: the Metal theme that Kunststoff themes extend.
package com.incors.plaf.kunststoff;

import javax.swing.plaf.metal.DefaultMetalTheme;

/** The base of the Kunststoff themes: Metal's default theme, whose colours and fonts subclasses override. */
public class KunststoffTheme extends DefaultMetalTheme {

    public KunststoffTheme() {
        super();
    }
}
