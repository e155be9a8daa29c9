/*
 * Draws a one-pixel etched frame around a component, inside a fixed two-pixel inset on every side.
 * paintBorder picks which of two colors goes on the top and left edges and which on the bottom and
 * right, based on etchType and BasicFreeDialog.bypassFlag. getHighlightColor and getShadowColor
 * supply those colors. They return a color given to the constructor when one was set, otherwise a
 * lighter or darker shade of the parent's background.
 */
package com.miroria.api.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;
import javax.swing.border.EtchedBorder;

public class SimpleBorder extends AbstractBorder
{
    /**
     * Compared only against EtchedBorder.LOWERED, so any other value paints the same as raised.
     */
    protected int etchType;
    /**
     * A null highlight or shadow means the color is worked out from the component's parent each
     * time the border is painted.
     */
    protected Color highlight;
    protected Color shadow;

    public SimpleBorder()
    {
        this(EtchedBorder.LOWERED);
    }

    public SimpleBorder(int etchType)
    {
        this(etchType, null, null);
    }

    public SimpleBorder(Color highlight, Color shadow)
    {
        this(EtchedBorder.LOWERED, highlight, shadow);
    }

    public SimpleBorder(int etchType, Color highlight, Color shadow)
    {
        this.etchType = etchType;
        this.highlight = highlight;
        this.shadow = shadow;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        boolean bypass = BasicFreeDialog.bypassFlag;

        int w = width;
        int h = height;

        // Moves the origin to the border's corner so the lines below use 0-based coordinates; the
        // translate at the end undoes this so later painting on the same Graphics is not shifted.
        g.translate(x, y);

        // For LOWERED the top and left edges get the shadow and the bottom and right edges get the
        // highlight, so the area looks sunk. While bypassFlag is set, top and left always get the
        // highlight.
        g.setColor(bypass ? getHighlightColor(c) : (etchType == EtchedBorder.LOWERED) ? getShadowColor(c) : getHighlightColor(c));
        g.drawLine(0, h-1, 0, 0);
        g.drawLine(0, 0, w-1, 0);

        g.setColor(bypass ? getShadowColor(c) : (etchType == EtchedBorder.LOWERED) ? getHighlightColor(c) : getShadowColor(c));
        // The bottom edge starts at x=1 and the right edge stops at y=1, so the corner pixels
        // (0,h-1) and (w-1,0) keep the color of the first pair of lines.
        g.drawLine(1, h-1, w-1, h-1);
        g.drawLine(w-1, h-1, w-1, 1);

        g.translate(-x, -y);
    }

    @Override
    public Insets getBorderInsets(Component c)
    {
        return new Insets(2, 2, 2, 2);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets)
    {
        // Fills the caller's Insets object instead of allocating one; the values must match the
        // other overload.
        insets.left = insets.top = insets.right = insets.bottom = 2;
        return insets;
    }

    @Override
    public boolean isBorderOpaque()
    {
        return true;
    }

    public int getEtchType()
    {
        return etchType;
    }

    public Color getHighlightColor(Component c)
    {
        boolean bypass = BasicFreeDialog.bypassFlag;

        // With bypassFlag clear, the fallbacks go: stored highlight if non-null, else WHITE when c
        // or its parent is null or the parent has no background, else the parent background's
        // brighter(). With the flag set, the stored field is returned even when null.
        return bypass ? highlight : ((highlight != null)? highlight : (bypass ? null : (c == null || bypass ? Color.WHITE : (bypass ? null : (c.getParent() == null || bypass ? Color.WHITE : (c.getParent().getBackground() == null ? Color.WHITE : c.getParent().getBackground().brighter()))))));
    }

    public Color getShadowColor(Component c)
    {
        boolean bypass = BasicFreeDialog.bypassFlag;

        return bypass ? shadow : ((shadow != null)? shadow : (bypass ? null : (c == null || bypass ? Color.BLACK : (bypass ? null : (c.getParent() == null || bypass ? Color.BLACK : (c.getParent().getBackground() == null ? Color.BLACK : c.getParent().getBackground().darker()))))));
    }
}
