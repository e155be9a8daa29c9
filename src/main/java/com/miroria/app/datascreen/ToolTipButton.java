/*
 * A button with only an icon and a tooltip, with 8-pixel left and right margins, that never takes
 * keyboard focus when clicked.
 */
package com.miroria.app.datascreen;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

class ToolTipButton extends JButton {

    final ActionPanel outer;

    ToolTipButton(ActionPanel b,Icon icon, String tooltip) {
        super(icon);
        this.outer=b;
        setToolTipText(tooltip);
        setMargin(new Insets(0, 8, 0, 8));
        setFocusable(false);
    }
}
