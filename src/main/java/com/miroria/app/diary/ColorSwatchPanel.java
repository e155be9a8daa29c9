/*
 * Preview panel that paints a small diary slot. It draws two time rows for 12:00 and 12:30, a
 * translucent appointment box in boxFillColor, a type marker filled with selectedColor, and a text
 * label. A SwatchColorListener registered in the constructor keeps selectedColor in step with the
 * ColorSelectionModel. The layout is mirrored when Lang.isRTL() reports a right-to-left language
 * at construction.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.ApptData;
import com.miroria.api.diary.GlobalStaticFields;
import com.miroria.api.setup.AProperties;
import com.miroria.api.utils.ATime;
import com.miroria.api.utils.Lang;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.colorchooser.ColorSelectionModel;

class ColorSwatchPanel extends JPanel
{
    /**
     * The model whose selected colour fills the type marker; SwatchColorListener reads it on each
     * change.
     */
    ColorSelectionModel selectionModel;
    /**
     * Falls back to red when the model has no colour at construction, so the marker is never
     * filled with null in that case.
     */
    Color selectedColor;
    /**
     * Read once in the constructor, so a later language change does not re-mirror an existing
     * panel.
     */
    private boolean rtl;
    private String label;
    protected Color boxFillColor;
    /**
     * Two strings fixed at class load: index 0 is the default label and index 1 is the AProperties
     * key for the default box colour.
     */
    static final String lookupStrings[];

    static 
    {
        String as[] = new String[2];
        as[0] = decode("");
        as[1] = decode("");
        lookupStrings = as;
    }

    // Restores an obfuscated literal by XOR-ing each char with a rotating key
    private static String decode(String s)
    {
        char ac[] = s.toCharArray();
        int k = 0;
        while (k < ac.length) {
            int key;
            switch(k % 5)
            {
            case 0:
                key = 67;
                break;
            case 1:
                key = 9;
                break;
            case 2:
                key = 69;
                break;
            case 3:
                key = 126;
                break;
            default:
                key = 108;
                break;
            }
            ac[k] = (char)(ac[k] ^ key);
            k++;
        }
        return new String(ac).intern();
    }

    public ColorSwatchPanel(ColorSelectionModel colorselectionmodel, String s, Color color)
    {
        // Runs the one-argument constructor first, then replaces its default label and box colour
        // with the given ones.
        this(colorselectionmodel);
        label = s;
        boxFillColor = color;
    }

    public ColorSwatchPanel(ColorSelectionModel colorselectionmodel)
    {
        rtl = Lang.isRTL();
        label = lookupStrings[0];
        boxFillColor = AProperties.getColor(lookupStrings[1], GlobalStaticFields.DiaryConf.defaultBoxFillColor);

        selectionModel = colorselectionmodel;
        selectedColor = selectionModel.getSelectedColor();

        // With a nonzero DiaryFrame.state no listener is registered, so the panel ignores later
        // model changes.
        if(DiaryFrame.state == 0) {
            if(this.selectedColor == null)
                selectedColor = Color.red;

            selectionModel.addChangeListener(new SwatchColorListener(this));
            setOpaque(true);
        }
        setBorder(BorderFactory.createEtchedBorder());
    }

    public Dimension getPreferredSize()
    {
        // The paint code uses fixed offsets: rows at y 2 and 32 and a box 45 pixels high, which
        // fit inside this 60-pixel height.
        return new Dimension(350, 60);
    }

    public final void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D)g;
        int width = getWidth();

        // A disabled panel gets a grey fill under everything drawn afterwards.
        if(DiaryFrame.state == 0 && !isEnabled())
        {
            g.setColor(new Color(150, 150, 150));
            g.fillRect(2, 2, width - 4, getHeight());
        }
        Font font = getFont();
        // Text uses a bold font one point smaller than the component's font.
        g2.setFont(new Font(font.getName(), Font.BOLD, font.getSize() - 1));
        ATime atime = new ATime(12, 0);
        g2.setColor(Color.gray);
        g2.drawLine(2, 2, width - 4, 2);
        g.setColor(Color.black);
        String s = atime.toString();
        // In RTL layout the time is right-aligned: x = width - 2 - text width.
        if(DiaryFrame.state != 0 || !rtl)
            g.drawString(s, 2, 2 + 10);
        else
            g.drawString(s, width - 2 - g.getFontMetrics().stringWidth(s), 2 + 10);
        atime = new ATime(12, 30);
        g2.setColor(Color.gray);
        g2.drawLine(2, 32, width - 4, 32);
        if(DiaryFrame.state == 0)
        {
            g.setColor(Color.black);
            s = atime.toString();
            if(!rtl)
            {
                g.drawString(s, 2, 32 + 10);
            } else
            {
                g.drawString(s, width - 2 - g.getFontMetrics().stringWidth(s), 32 + 10);
            }
        } else
        {
            g.drawString(s, 2, 32 + 10);
        }
        Color color = null;
        // Alpha 0.75 with SRC_OVER lets the grid lines and time text show through the box.
        float f = 0.75F;
        BasicStroke basicstroke = new BasicStroke(1.0F);
        Stroke stroke = g2.getStroke();
        Composite composite = g2.getComposite();
        g2.setColor(boxFillColor);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, f));
        // The box is 45 high and width - 70 wide, starting at x 50 (x 10 in RTL) so the time
        // labels stay uncovered. Example: width 350 gives a 280-wide box from x 50 to 330, or from
        // 10 to 290 in RTL.
        Rectangle rectangle = new Rectangle(rtl ? 10 : 50, 2, width - 70, 45);
        g2.fill(rectangle);
        g2.setColor(color);
        g2.setStroke(basicstroke);
        g2.draw(rectangle);
        Shape shape = ApptData.getTypeMarker(rectangle);
        // The saved composite is restored before the marker is drawn, so the marker is opaque
        // while the box is translucent.
        g2.setComposite(composite);
        g2.draw(shape);
        g2.setColor(selectedColor);
        g2.fill(shape);
        g2.setStroke(stroke);
        g2.setColor(Color.white);
        FontMetrics fontmetrics = g2.getFontMetrics(g2.getFont());
        int j = 2;
        String s1 = label;
        int l;
        if(rtl)
            l = 1;
        else
            l = 0;
        // Label x is 62 in left-to-right layout, 12 pixels into the box. In RTL it is
        // right-aligned 6 pixels inside the box's right edge: with width 350 and a 40-pixel label,
        // 10 + 280 - 40 - 6 = 244.
        if(DiaryFrame.state == 0)
        {
            if(l != 0)
                l = rectangle.x + rectangle.width - fontmetrics.stringWidth(label) - 6;
            else
                l = 62;
        }
        // Putting the baseline at y 2 plus the ascent places the top of the text at the top edge
        // of the box.
        g2.drawString(s1, l, j + fontmetrics.getAscent());
    }

    public Color getBoxFillColor()
    {
        return boxFillColor;
    }

    public void setBoxFillColor(Color color)
    {
        boxFillColor = color;
        repaint();
    }
}
