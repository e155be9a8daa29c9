/*
 * Records where the data window sits by writing its bounds as a machine property each time a
 * listened component moves or resizes.
 */
package com.miroria.app.diary;

import com.miroria.api.setup.AProperties;
import com.miroria.app.datascreen.DataFrame;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/*
 * Store bounds of data window.
 */

class DataFrameBoundsListener extends ComponentAdapter {

    final DataFrame         dataFrame;
    final AppointmentDialog dialog;

    // Property name.

    private static final String boundsKey;

    // Decode the stored property name.

    static {
        // Each character is XORed with one of five keys, chosen by its position modulo 5, to
        // produce the property name.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        boundsKey = new String(chars).intern();
    }

    DataFrameBoundsListener(AppointmentDialog dialog, DataFrame dataFrame) {
        this.dialog    = dialog;
        this.dataFrame = dataFrame;
    }

    /**
     * Invoked when the component's size changes.
     */
    @Override
    public void componentResized(ComponentEvent e) {
        Rectangle bounds = dataFrame.getBounds();
        // Both handlers write the same fields, x, y, width and height, under one key, so the
        // latest move or resize overwrites the earlier value.
        String s = bounds.x + "" + bounds.y + "" + bounds.width + "" + bounds.height;
        AProperties.setMachineProperty(boundsKey, s);
    }

    /**
     * Invoked when the component's position changes.
     */
    @Override
    public void componentMoved(ComponentEvent e) {
        Rectangle bounds = dataFrame.getBounds();
        String s = bounds.x + "" + bounds.y + "" + bounds.width + "" + bounds.height;
        AProperties.setMachineProperty(boundsKey, s);
    }

}
