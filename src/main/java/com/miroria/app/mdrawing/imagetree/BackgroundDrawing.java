package com.miroria.app.mdrawing.imagetree;

import com.miroria.api.drawing2.DrawConfig;
import com.miroria.api.drawing2.Drawing;
import com.miroria.api.drawing2.xml.XMLException;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;

//Class for showing the background image in the background.
//The paint method shows the background image
//before any layer is drawn.

class BackgroundDrawing extends Drawing {

    //The buffered image for the background

    private BufferedImage backgroundImage;

    private static final int[] KEY = { 86, 113, 81, 54, 65 };

    private static final String configName = decode("");

    private BackgroundDrawing()
            throws FileNotFoundException, XMLException {

        super(new Dimension(0, 0), DrawConfig.createFromName(configName));
    }

    public BackgroundDrawing(Dimension size)
            throws FileNotFoundException, XMLException {

        super(size, DrawConfig.createFromName(configName));
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ KEY[i % 5]);
        }
        return new String(chars).intern();
    }

    //Paints the background image before any layer.

    @Override
    public void paint(Graphics2D g2) {
        int mode = ImageNodeData.FULL;
        if (backgroundImage != null) {
            g2.drawImage(backgroundImage,
                    0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), null);
        }

        for (int i = 0; i < numLayers(); i++) {
            getLayer(i).paint(g2);
            if (mode != 0) {
                break;
            }
        }
    }

    //Sets the background image

    void setBackgroundImage(BufferedImage image) {
        backgroundImage = image;
    }

}
