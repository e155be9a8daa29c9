// Stand-in for the Kunststoff look and feel com.incors.plaf.kunststoff.KunststoffLookAndFeel: Swing's Metal look and feel under that name, with its theme setting.
package com.incors.plaf.kunststoff;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

/**
 * A Metal-based look and feel. Making one lists it among the installed look and feels
 * (name "Kunststoff"), so that the program can choose it by name like the others.
 */
public class KunststoffLookAndFeel extends MetalLookAndFeel {

    private static final String NAME = "Kunststoff";

    public KunststoffLookAndFeel() {
        super();
        install();
    }

    /** Sets the theme that this look and feel (and Metal) paints with. */
    public static void setCurrentTheme(MetalTheme theme) {
        MetalLookAndFeel.setCurrentTheme(theme);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getID() {
        return NAME;
    }

    @Override
    public String getDescription() {
        return "Kunststoff look and feel (Metal based)";
    }

    private static synchronized void install() {
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            if (info.getClassName().equals(KunststoffLookAndFeel.class.getName())) {
                return;
            }
        }
        UIManager.installLookAndFeel(NAME, KunststoffLookAndFeel.class.getName());
    }
}
