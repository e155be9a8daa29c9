/*
 * A button that paints a combo-box arrow icon near its right edge on top of the normal button
 * painting. It also draws an inner rectangle outline, depending on focus and on the configuration
 * screen's mode.
 */
package com.miroria.app.configuration;

import com.miroria.api.controls.AButton;
import com.miroria.app.datascreen.ComboBoxIcon;

import java.awt.Graphics;

@SuppressWarnings("serial")
class ComboBoxButton extends AButton {
    protected ComboBoxIcon icon = new ComboBoxIcon();
    final ConfigPanel panel;

    ComboBoxButton(ConfigPanel panel, String str) {
        super(str);
        this.panel = panel;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // combo arrow at the right edge, focus rectangle when focused
        int xp = getSize().width - icon.getIconWidth() - 6;
        // The icon is centered vertically and ends 6 pixels short of the right edge. For example,
        // a height of 24 and an icon height of 8 give y = 8.
        int yp = (getSize().height - icon.getIconHeight()) / 2;
        icon.paintIcon(this, g, xp, yp);
        // In mode 0 the rectangle is drawn only while the button has focus; in any other mode it
        // is always drawn.
        if (ConfigScreen.mode == 0 && !hasFocus())
            return;
        getBounds().grow(-2, -2);
        // The outline starts 2 pixels in from the top-left corner and spans the width minus 6 by
        // the height minus 6.
        g.drawRect(2, 2, getSize().width - 6, getSize().height - 6);
    }
}
