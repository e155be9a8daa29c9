/*
 * Paints a legend: a title and three labeled color squares, with colors from
 * TextDiffPanel.getDiffColor for codes 2, 4 and 1. It also holds a checkbox that forwards its item
 * events to the listener passed in. The right-to-left flow layout places the checkbox at the right
 * edge, while the legend is painted directly from a fixed x of 50. Both fonts are static and are
 * created once, after strings is built, because they use strings[5] as the font family name.
 */
package com.miroria.app.archive;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

class LegendPanel extends JPanel {

    private static final long serialVersionUID = 7858160230170010474L;

    private final int barWidth = 560;

    private final int preferredHeight = 50;

    private final int itemGap = 10;

    private static Font captionFont; // font for legend captions

    private static Font titleFont; // font for title

    /**
     * Reused by every drawLegendItem call, which resets it.
     */
    private Rectangle2D.Double markerRect = new Rectangle2D.Double(0, 0, 0, 0);

    private JCheckBox optionCheckBox;

    public LegendPanel(ItemListener listener, Color color) {
        FlowLayout flowLayout = new FlowLayout(FlowLayout.RIGHT);
        setLayout(flowLayout);
        optionCheckBox = new JCheckBox(ArchiveFrame.getLanguageResource().getString(strings[4]));
        optionCheckBox.setOpaque(false);
        optionCheckBox.setFocusPainted(false);
        // Right-to-left orientation combined with FlowLayout.RIGHT anchors the checkbox against
        // the right edge.
        setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
        add(optionCheckBox);
        optionCheckBox.setSelected(false);
        // The listener is added after the initial setSelected, so it only hears later changes.
        optionCheckBox.addItemListener(listener);
        setPreferredSize(new Dimension(barWidth, preferredHeight));
        setBackground(Color.white);
    }

    @Override
    public void paintComponent(Graphics g) {
        // Painting the background first clears earlier legend text before new text is drawn over
        // it.
        paintSuper(g);
        Graphics2D g2 = (Graphics2D) g;
        FontMetrics metrics = g.getFontMetrics();
        g2.setColor(Color.BLACK);
        int left = 50;
        int offset = 25;
        int gap = itemGap;

        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        g.setFont(titleFont);
        g2.drawString(ArchiveFrame.getLanguageResource().getString(strings[3]) + "", left, offset);
        int lgap = metrics.stringWidth(ArchiveFrame.getLanguageResource().getString(strings[3]) + "");
        g.setFont(captionFont);
        // The first item starts 10 pixels beyond the usual gap after the title, and each call
        // returns the x where the next item begins.
        int pos = drawLegendItem(g, ArchiveFrame.getLanguageResource().getString(strings[1]), 2,
                left + lgap + gap + 10, offset, gap);
        pos = drawLegendItem(g, ArchiveFrame.getLanguageResource().getString(strings[2]), 4,
                pos, offset, gap);
        drawLegendItem(g, ArchiveFrame.getLanguageResource().getString(strings[0]), 1,
                pos, offset, gap);
    }

    int drawLegendItem(Graphics g, String text, int index, int pos, int y,
            int gap) {
        Graphics2D g2 = (Graphics2D) g;
        FontMetrics metrics = g.getFontMetrics();
        g2.setColor(Color.BLACK);
        g2.drawString(text, pos, y);
        g2.setColor(TextDiffPanel.getDiffColor(index));
        pos += metrics.stringWidth(text) + gap;
        // The 10x10 square's top is 10 pixels above y, so its bottom sits on the text baseline.
        markerRect.setRect(pos, y - 10, 10.0, 10.0);
        g2.fill(markerRect);
        // Example: pos 200, text width 60 and gap 10 put the square at 270 and return 340.
        pos += metrics.stringWidth(text) + gap;
        return pos;
    }

    protected void paintSuper(Graphics g) {
        super.paintComponent(g);
    }

    private static final String[] strings;

    static {
        // Masks cycle every five characters; each result is interned and used as a resource key or
        // a font name.
        String[] encoded = { "", "", "", "", "", "" };
        String[] decoded = new String[6];
        for (int index = 0; index < encoded.length; index++) {
            char[] array = encoded[index].toCharArray();
            for (int j = 0; j < array.length; j++) {
                array[j] ^= (j % 5 == 0 ? 49 : j % 5 == 1 ? 107 : j % 5 == 2 ? 32 : j % 5 == 3 ? 82 : 46);
            }
            decoded[index] = new String(array).intern();
        }
        strings = decoded;
        captionFont = new Font(strings[5], Font.ITALIC, 14);
        titleFont = new Font(strings[5], Font.BOLD | Font.ITALIC, 16);
    }
}
