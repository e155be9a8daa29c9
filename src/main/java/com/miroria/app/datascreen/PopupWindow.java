/*
 * Borderless window that, each time it is shown, moves itself to the bottom-right corner inside
 * its parent's insets with a 2-pixel gap.
 */
package com.miroria.app.datascreen;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JWindow;

class PopupWindow extends JWindow
{

    /**
     * A light grey shared by every instance; the class itself never reads it.
     */
    static Color background = new Color(230, 230, 230);

    PopupWindow()
    {
    }

    public void paint(Graphics g)
    {
        super.paint(g);
    }

    public void setVisible(boolean flag)
    {
        // The position is recomputed only when showing, using the current preferred size, so a
        // resized parent or new content is respected.
        if(flag)
        {
            Container container = getParent();
            Insets insets = container.getInsets();
            Dimension dimension = getPreferredSize();
            // Example: a parent 800 wide with a right inset of 8 and a preferred width of 200
            // gives x = 800 - 8 - 200 - 2 = 590; y is computed the same way from heights.
            setLocation(container.getWidth() - insets.right - dimension.width - 2, container.getHeight() - insets.bottom - dimension.height - 2);
        }
        super.setVisible(flag);
    }

}
