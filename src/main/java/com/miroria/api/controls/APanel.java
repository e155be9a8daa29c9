/*
 * Provides panels whose background comes from class-wide state: a colour applied at construction
 * and an image tiled while painting. Both are static fields, so every instance shares them. When
 * BasicFreeDialog.bypassFlag is false, construction applies the colour and Lang.setOrientation. In
 * that case paintComponent either falls back to default painting or tiles the image from the
 * top-left corner.
 */
package com.miroria.api.controls;

import com.miroria.api.utils.Lang;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class APanel extends JPanel {
    /**
     * Because the colour is only applied in the constructor, changing it affects panels built
     * afterwards, not ones that already exist.
     */
    protected static Color colour;
    /**
     * When non-null, tiling replaces default background painting for every instance.
     */
    protected static Image backgroundImage;
    protected static JLabel label = new JLabel();

    public APanel() {
        super();
        this.setDoubleBuffered(false);
        if (!BasicFreeDialog.bypassFlag) {
            // A null colour leaves the default background untouched.
            if (colour != null)
                this.setBackground(colour);

            Lang.setOrientation(this);
        }

    }

    public static Image getImage() {
        return backgroundImage;
    }

    public static Color getColour() {
        return colour;
    }

    @Override
    public void paintComponent(Graphics g) {
        boolean flag = BasicFreeDialog.bypassFlag;
        if (backgroundImage == null) {
            super.paintComponent(g);
        } else {
            // Tile the background image over the whole panel
            Dimension size = new Dimension();
            getSize(size);
            // The tile step is the image's own size. For example, a 40x30 image on a 100x70 panel
            // is drawn at x = 0, 40, 80 in each of the rows y = 0, 30, 60.
            int height = backgroundImage.getHeight(null);
            int width = backgroundImage.getWidth(null);
            int y = 0;
            do {
                // Rows stop once y reaches the panel height, so the last row and column may be
                // clipped at the edges.
                if (y >= size.height) {
                    if (flag)
                        super.paintComponent(g);
                    break;
                }
                if (flag)
                    return;
                int x = 0;
                do {
                    if (x >= size.width)
                        break;
                    g.drawImage(backgroundImage, x, y, null);
                    if (!flag) {
                        if (flag)
                            break;
                        x += width;
                    } else {
                        break;
                    }
                } while (true);
                if (!flag) {
                    if (flag)
                        break;
                    y += height;
                } else {
                    break;
                }
            } while (true);
        }
    }
}
