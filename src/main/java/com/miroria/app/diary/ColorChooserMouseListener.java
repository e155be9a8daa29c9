/*
 * Opens a modal colour chooser when the mouse is released over an enabled ColorPickerSwatch. The
 * chooser comes from ColorPickerSwatch.getColorChooser, and its preview panel is replaced by an
 * empty JPanel. It is shown in a dialog parented to the setup pane, titled from the Resource
 * bundle in the current locale. The OK action is a ColorChooserAction holding this listener, which
 * gives it the swatch and the pane; cancel has no listener.
 */
package com.miroria.app.diary;

import com.miroria.api.setup.resource.Resource;
import com.miroria.api.utils.Lang;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.JColorChooser;
import javax.swing.JPanel;

//=========================================================
// Inner class For opening the colour chooser
//=========================================================
class ColorChooserMouseListener extends MouseAdapter {
    private static final String DIALOG_TITLE_KEY = decode("");

    final ColorPickerSwatch swatch;
    final AppConfSetupPane pane;

    ColorChooserMouseListener(ColorPickerSwatch swatch, AppConfSetupPane configSetupPane) {
        this.swatch = swatch;
        this.pane = configSetupPane;

    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // A disabled swatch ignores the release, so no dialog is built.
        if (!swatch.isEnabled()) {
            return;
        }
        // An empty panel in place of the preview hides it; this is redone on each open.
        ColorPickerSwatch.getColorChooser(swatch).setPreviewPanel(new JPanel());  // Remove preview panel
        // The bundle is looked up on every open, so the locale Lang reports at that moment decides
        // the title.
        ResourceBundle resBundle = ResourceBundle.getBundle(Resource.class.getName(), Lang.getCurrentLocale());
        ColorChooserAction action = new ColorChooserAction(this);
        // The dialog is modal, so setVisible blocks until it closes.
        JColorChooser.createDialog(pane, resBundle.getString(DIALOG_TITLE_KEY), true, ColorPickerSwatch.getColorChooser(swatch), action, null).setVisible(true);
    }

    // Resource keys are kept XOR-encoded
    private static String decode(String encoded) {
        // XOR with a key picked by index modulo 5, the same scheme as in the other listeners.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
