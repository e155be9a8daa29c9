/*
 * Paints a small square triangle for Swing, in one of two orientations, from three colors. Both
 * constructors pass into _invokeLater, which fixes the colors, the square size and a direction
 * code. paintIcon then uses paintRaised for direction 1 or paintLowered for direction 0, each
 * drawing plain Graphics lines. The boolean constructor looks its colors up through UIManager with
 * keys from colorKeys, which the static block fills during class initialization, before any
 * instance can exist.
 */
package com.miroria.api.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

public class BevelArrowIcon
    implements Icon
{

    /**
     * Picks a color triple from colorKeys by the two flags, always uses size 11, and takes i as
     * the direction code. With BasicFreeDialog.bypassFlag false, the slots in top, bottom, middle
     * order are: both flags true gives 4,1,2; flag alone gives 0,2,3; flag1 alone gives 1,4,2;
     * neither gives 2,0,3. Each branch returns at once, so only one triple is stored.
     */
    public BevelArrowIcon(int i, boolean flag, boolean flag1)
    {
        boolean bypass = BasicFreeDialog.bypassFlag;
        boolean choice = flag;
        // With the flag set, no branch returns early, so the last call, with slots 2,0,3, decides
        // the colors.
        if(!bypass)
        {
            if(choice)
            {
                if(flag1)
                {
                    _invokeLater(UIManager.getColor(colorKeys[4]), UIManager.getColor(colorKeys[1]), UIManager.getColor(colorKeys[2]), 11, i);
                    if(!bypass)
                        return;
                }
                _invokeLater(UIManager.getColor(colorKeys[0]), UIManager.getColor(colorKeys[2]), UIManager.getColor(colorKeys[3]), 11, i);
                if(!bypass)
                    return;
            }
            choice = flag1;
        }
        if(choice)
        {
            _invokeLater(UIManager.getColor(colorKeys[1]), UIManager.getColor(colorKeys[4]), UIManager.getColor(colorKeys[2]), 11, i);
            if(!bypass)
                return;
        }
        _invokeLater(UIManager.getColor(colorKeys[2]), UIManager.getColor(colorKeys[0]), UIManager.getColor(colorKeys[3]), 11, i);
    }

    /**
     * Takes the top, bottom and middle colors directly, then the square size in pixels and the
     * direction code.
     */
    public BevelArrowIcon(Color color, Color color1, Color color2, int i, int j)
    {
        _invokeLater(color, color1, color2, i, j);
    }

    /**
     * Direction 0 draws the lowered shape and 1 the raised one; any other code paints nothing. The
     * component is ignored, and i, j are the icon's top-left corner. With the bypass flag set, the
     * raised shape is drawn and then the lowered one over it.
     */
    public void paintIcon(Component component, Graphics g, int i, int j)
    {
        boolean bypass = BasicFreeDialog.bypassFlag;
        BevelArrowIcon icon = this;
        if(!bypass)
        {
            switch(icon.direction)
            {
            case 0: // '\0'
                paintLowered(g, i, j);
                return;
            case 1: // '\001'
                icon = this;
                break;
            default:
                return;
            }
        }
        icon.paintRaised(g, i, j);
        if(!bypass)
            return;
        paintLowered(g, i, j);
    }

    /**
     * Width and height both return size, so the icon is square; the boolean constructor makes it
     * 11 pixels.
     */
    public int getIconWidth()
    {
        return size;
    }

    public int getIconHeight()
    {
        return size;
    }

    /**
     * Only assigns the five fields that both painters read; nothing is scheduled or painted here.
     */
    private void _invokeLater(Color color, Color color1, Color color2, int i, int j)
    {
        topColor = color;
        bottomColor = color1;
        middleColor = color2;
        size = i;
        direction = j;
    }

    /**
     * Draws a triangle whose wide edge is the top row and whose apex is the bottom-centre pixel.
     * For size 11 at (0,0): row 0 spans x 0..10 in topColor, and row 1 spans 0..8 in topColor and
     * 9..10 in bottomColor. Each two-row band then moves one pixel right and narrows: rows 2-3 are
     * top 1..2, middle 3..7 and bottom 8..9. The apex ends at (5,10).
     */
    private void paintRaised(Graphics g, int i, int j)
    {
        boolean bypass = BasicFreeDialog.bypassFlag;
        g.setColor(topColor);
        g.drawLine(i, j, (i + size) - 1, j);
        g.drawLine(i, j + 1, (i + size) - 3, j + 1);
        g.setColor(bottomColor);
        g.drawLine((i + size) - 2, j + 1, i + size - 1, j + 1);
        int k = i + 1;
        int l = j + 2;
        // i1 is the middle-fill width. It starts at size-6 and shrinks by 2 per band while k steps
        // right, and once it is zero or less only the two edge columns are drawn. The loop stops
        // when a full two-row band would pass the bottom row.
        for(int i1 = size - 6; l + 1 < j + size; k++)
        {
            g.setColor(topColor);
            g.drawLine(k, l, k + 1, l);
            g.drawLine(k, l + 1, k + 1, l + 1);
            if(bypass)
                return;
            if(!bypass)
            {
                if(0 < i1)
                {
                    g.setColor(middleColor);
                    g.drawLine(k + 2, l, k + 1 + i1, l);
                    g.drawLine(k + 2, l + 1, k + 1 + i1, l + 1);
                }
                g.setColor(bottomColor);
                g.drawLine(k + i1 + 2, l, k + i1 + 2 + 1, l);
                g.drawLine(k + i1 + 2, l + 1, k + i1 + 2 + 1, l + 1);
                l += 2;
                i1 -= 2;
            }
            if(bypass)
                break;
        }

        g.setColor(topColor);
        g.drawLine(i + size / 2, j + size - 1, i + size / 2, j + size - 1);
    }

    /**
     * Mirror of paintRaised, with the apex pixel at the top centre, bands widening downward, then
     * a flat base. For size 11 at (0,0) the apex is (5,0). The first band, on rows 1-2, is top
     * 4..5 and bottom 6..7 with no fill. The last band, on rows 7-8, is top 1..2, middle 3..8 and
     * bottom 9..10.
     */
    private void paintLowered(Graphics g, int i, int j)
    {
        boolean bypass = BasicFreeDialog.bypassFlag;
        g.setColor(topColor);
        int k = i + size / 2;
        g.drawLine(k, j, k, j);
        k--;
        int l = j + 1;
        // i1 grows by 2 per band as k moves one pixel left and l two rows down; the loop ends
        // while three rows remain, which the base lines below cover.
        for(int i1 = 0; l + 3 < j + size; i1 += 2)
        {
            g.setColor(topColor);
            g.drawLine(k, l, k + 1, l);
            g.drawLine(k, l + 1, k + 1, l + 1);
            if(bypass)
                return;
            if(!bypass)
            {
                if(0 < i1)
                {
                    g.setColor(middleColor);
                    g.drawLine(k + 2, l, k + 1 + i1, l);
                    g.drawLine(k + 2, l + 1, k + 1 + i1, l + 1);
                }
                g.setColor(bottomColor);
                g.drawLine(k + i1 + 2, l, k + i1 + 2 + 1, l);
                g.drawLine(k + i1 + 2, l + 1, k + i1 + 2 + 1, l + 1);
                k--;
                l += 2;
            }
            if(bypass)
                break;
        }

        // The base is a topColor stub at the left of row size-3, then two bottomColor rows along
        // the bottom edge.
        g.setColor(topColor);
        g.drawLine(i, (j + size) - 3, i + 1, (j + size) - 3);
        g.setColor(bottomColor);
        g.drawLine(i + 2, (j + size) - 2, i + size - 1, (j + size) - 2);
        g.drawLine(i, j + size - 1, i + size, j + size - 1);
    }

    /**
     * topColor draws the lit edge and apex, bottomColor the shaded edge and base, and middleColor
     * the fill between them.
     */
    private Color topColor;
    private Color bottomColor;
    private Color middleColor;
    /**
     * size is both the width and the height in pixels; direction selects the shape in paintIcon.
     */
    private int size;
    private int direction;
    /**
     * Five UIManager color keys, indexed 0..4 by the boolean constructor.
     */
    private static final String colorKeys[];

    /**
     * Each outer pass turns one string into chars, transforms them in place one per inner pass,
     * and interns the result into the next slot. step runs -1,0,1,2,3 so slots 0 to 4 fill in
     * order, and colorKeys is assigned only after slot 4 is written.
     */
    static
    {
        // Decodes the XOR-obfuscated string table.
        String[] decoded = new String[5];
        String[] target = decoded;
        int index = 0;
        String encoded = "";
        int step = -1;
label0:
        while(true)
        {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int mode;
            // A one-character string starts in transform mode; any other length starts with the
            // end check, so the mode then alternates between transforming one char and checking
            // whether pos has reached end.
            if(length == 1)
                mode = 0;
            else
                mode = 1;
            while(true)
            {
                if(mode == 0)
                {
                    char[] work = buffer;
                    int at = pos;
                    while(true)
                    {
                        char ch = work[at];
                        int key;
                        // The key cycles with pos modulo 5, so the same character value is changed
                        // differently at different positions.
                        switch(pos % 5)
                        {
                        case 0:
                            key = 98;
                            break;
                        case 1:
                            key = 12;
                            break;
                        case 2:
                            key = 20;
                            break;
                        case 3:
                            key = 70;
                            break;
                        default:
                            key = 70;
                            break;
                        }
                        work[at] = (char)(ch ^ key);
                        pos++;
                        if(end != 0)
                            break;
                        work = buffer;
                        at = end;
                    }
                    mode = 1;
                    continue;
                }
                if(end <= pos)
                {
                    String result = new String(buffer).intern();
                    // current is the step captured at the top of this pass, so it names the slot
                    // just finished, not the next one.
                    switch(current)
                    {
                    case 0:
                        target[index] = result;
                        target = decoded;
                        index = 2;
                        encoded = "";
                        step = 1;
                        continue label0;
                    case 1:
                        target[index] = result;
                        target = decoded;
                        index = 3;
                        encoded = "";
                        step = 2;
                        continue label0;
                    case 2:
                        target[index] = result;
                        target = decoded;
                        index = 4;
                        encoded = "";
                        step = 3;
                        continue label0;
                    case 3:
                        target[index] = result;
                        colorKeys = decoded;
                        break label0;
                    default:
                        target[index] = result;
                        target = decoded;
                        index = 1;
                        encoded = "";
                        step = 0;
                        continue label0;
                    }
                }
                mode = 0;
            }
        }
    }
}
