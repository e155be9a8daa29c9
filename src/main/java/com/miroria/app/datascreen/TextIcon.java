/*
 * Icon that draws a string, using a fallback text when none is set. Its size comes from the owner
 * component's font, with 2 pixels of padding on each side.
 */
package com.miroria.app.datascreen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;

class TextIcon implements Icon
{

    String text;
    String defaultText;
    Component owner;
    Font font;
    static Color backgroundColor = new Color(0, 0, 128);

    public TextIcon(String s, String s1, Component component)
    {
        text = s;
        defaultText = s1;
        owner = component;
        font = component.getFont();
    }

    public int getIconHeight()
    {
        return owner.getFontMetrics(font).getHeight();
    }

    public int getIconWidth()
    {
        // Example: a string 40 pixels wide gives an icon width of 44, which matches the x + 2
        // drawing offset.
        return owner.getFontMetrics(font).stringWidth(toString()) + 4;
    }

    public void paintIcon(Component component, Graphics g, int x, int y)
    {
        // Inside a JLabel the text is drawn plainly in black with the label's own font, with no
        // background box.
        if(component instanceof JLabel)
        {
            FontMetrics fm = component.getFontMetrics(component.getFont());
            String s = toString();
            g.setColor(Color.black);
            g.drawString(s, x + 2, y + fm.getAscent());
            return;
        }
        g.setFont(font);
        FontMetrics fontmetrics = owner.getFontMetrics(font);
        g.setColor(backgroundColor);
        String s1 = toString();
        // The box starts below the leading and spans the string width plus 4, so the white text
        // has 2 pixels on each side.
        g.fillRect(x, y + fontmetrics.getLeading(), fontmetrics.stringWidth(s1) + 4, fontmetrics.getHeight());
        g.setColor(Color.white);
        g.drawString(s1, x + 2, y + fontmetrics.getAscent() + fontmetrics.getLeading() + 2);
    }

    public String toString()
    {
        // A null text falls back to defaultText, so width, height and painting all use the same
        // string.
        return text == null ? defaultText : text;
    }

}
