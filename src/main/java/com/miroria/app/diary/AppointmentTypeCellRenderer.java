/*
 * Renders Swing list entries. An AppointmentType value shows a 10-by-10 swatch filled with the
 * type's colour next to the value's text. A null value or any other value shows a localized
 * default text, which is looked up through DiaryFrame's resource bundle. The key for that default
 * text is produced by the class's XOR decode routine when the class loads.
 */
package com.miroria.app.diary;

import com.miroria.api.diary.models.AppointmentType;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JList;

//=========================================================
// Inner class For rendering AppointmentType
//=========================================================
class AppointmentTypeCellRenderer extends DefaultListCellRenderer {

    /**
     * Decoded once when the class loads; the same key serves every cell that is not an
     * AppointmentType.
     */
    private static final String DEFAULT_TEXT_KEY = decode("");

    final AppointmentDialog dialog;

    public AppointmentTypeCellRenderer(AppointmentDialog appointmentDialog) {
        this.dialog = appointmentDialog;
    }

    @Override
    public Component getListCellRendererComponent(JList list,
                                                  Object value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {

        // The superclass sets colours, border and text from the value first, and the branches
        // below overwrite text and icon. DefaultListCellRenderer also clears the icon for values
        // that are not an Icon, so the default branch shows no swatch left over from an earlier
        // cell.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value != null) {
            if (value instanceof AppointmentType) {
                // A new image is built for each call. The Graphics2D is disposed after filling,
                // while the image itself stays with the ImageIcon.
                BufferedImage bufferedImage = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
                Graphics2D g2d = bufferedImage.createGraphics();
                Rectangle r = new Rectangle(0, 0, bufferedImage.getWidth(), bufferedImage.getHeight());
                g2d.setColor(((AppointmentType)value).getColor());
                g2d.fill(r);
                setIcon(new ImageIcon(bufferedImage));
                setText(value.toString());
                g2d.dispose();
                return this;
            }
        }
        // Reached for null and for any value that is not an AppointmentType.
        setText(DiaryFrame.getResource().getString(DEFAULT_TEXT_KEY));
        return this;
    }

    // Resource keys are kept XOR-encoded
    private static String decode(String encoded) {
        // Each character is XORed with a key chosen by its index modulo 5, so the five keys
        // repeat: indexes 0, 5 and 10 use the first key, indexes 1, 6 and 11 use the second, and
        // so on. Running the routine twice gives back the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 1;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded keys share one String instance.
        return new String(chars).intern();
    }
}
