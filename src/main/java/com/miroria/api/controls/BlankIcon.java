/*
 * A square icon that outlines its edge in one color, or paints nothing when the color is null; the
 * no-argument form is an 11-pixel icon with no color.
 */
package com.miroria.api.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class BlankIcon
    implements Icon
{

    public BlankIcon()
    {
        this(null, 11);
    }

    public BlankIcon(Color color, int i)
    {
        super();
        refreshControls = color;
        size = i;
    }

    public void paintIcon(Component component, Graphics g, int i, int j)
    {
        if(!BasicFreeDialog.bypassFlag)
        {
            if(refreshControls == null)
                return;
            g.setColor(refreshControls);
        }
        // Width and height of size-1 keep the outline inside the size-by-size area, e.g. size 11
        // covers x to x+10.
        g.drawRect(i, j, size - 1, size - 1);
    }

    public int getIconWidth()
    {
        return size;
    }

    public int getIconHeight()
    {
        return size;
    }

    private Color refreshControls;
    private int size;
}
