/*
 * Asks the user for a new canvas zoom in an input dialog filled with the current zoom, then
 * applies it to the canvas of imagePanel.panel and redraws. labels supplies the dialog title and
 * prompt, decoded once when the class loads.
 */
package com.miroria.app.mdrawing.imagetree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class ZoomInputListener
        implements ActionListener {

    /**
     * Key for decode, which XORs character i with KEY[i % 5] and interns the result.
     */
    private static final int[] KEY = { 80, 68, 41, 123, 8 };

    private static final String[] labels;

    static {
        String[] labels0 = new String[2];
        labels0[0] = decode("");
        labels0[1] = decode("");
        labels = labels0;
    }

    final ImagePanel imagePanel;


    ZoomInputListener( ImagePanel imagepanel )
    {
        super();
        imagePanel = imagepanel;
    }

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ KEY[i % 5]);
        }
        return new String(chars).intern();
    }


    @Override
    public void actionPerformed(ActionEvent actionevent) {

        double zoom = imagePanel.panel.getCanvas().getZoom();

        String zoomString = (String) JOptionPane.showInputDialog(
                null,
                labels[1],
                labels[0],
                JOptionPane.PLAIN_MESSAGE,
                null,
                null,
                "" + zoom
        );

        // Only when FULL is zero does cancelling the dialog leave the zoom untouched.
        if  (ImageNodeData.FULL != 0)
        {
        }else

        if (zoomString == null) {
            return;
        }

        try {
            zoom = Double.parseDouble(zoomString);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
            zoom = 1.0;
        }

        imagePanel.panel.getCanvas().setZoom(zoom);
        imagePanel.panel.getCanvas().redraw();
    }
}
