/*
 * Supplies the configuration panel for the DxPress interface: a read-only text pane, sized 500 by
 * 400, placed in a BorderLayout panel. The pane's text is a resource-bundle entry placed between
 * two constants from texts. getConfigurationPanel returns the panel itself, and save reports
 * success without storing anything. Building the panel while AResource.verbose is set also raises
 * the shared Request.launchCount.
 */
package com.miroria.app.interfaces.dxpress;

import com.miroria.api.controls.ATextPane;
import com.miroria.api.framework.Configurable;
import com.miroria.api.utils.AResource;
import com.miroria.app.interfaces.dxpress.resource.Resource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JPanel;

/**
 * Configuration panel of the <i>DxPress</i> interface, showing a read-only text.
 */
public class Setup extends JPanel implements Configurable {
    public Setup() {
        setLayout(new BorderLayout());
        ATextPane textPane = new ATextPane();
        textPane.setEditable(false);
        textPane.setPreferredSize(new Dimension(500, 400));
        // texts[2] is the BorderLayout constraint for the pane.
        add(textPane, texts[2]);

        ResourceBundle bundle = ResourceBundle.getBundle(Resource.class.getName());
        // The text is texts[3], then the bundle entry keyed by texts[0], then texts[1].
        textPane.setText(texts[3] + bundle.getString(texts[0]) + texts[1]);
        // Each construction while verbose is set adds one to the counter, and nothing in these
        // files lowers it again.
        if (AResource.verbose) Request.launchCount ++;
    }

    @Override
    public JPanel getConfigurationPanel() {
        return this;
    }

    @Override
    public boolean save() {
        // The panel has nothing editable, so there is nothing to persist.
        return true;
    }

    private static final String[] texts = {
            decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Reverses the XOR masking applied to the string constants.
     */
    private static String decode(String encoded) {
        // Uses the same index % 5 XOR scheme as the other decode methods, with this class's own
        // masks.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 34;
                    break;
                case 1:
                    mask = 28;
                    break;
                case 2:
                    mask = 91;
                    break;
                case 3:
                    mask = 94;
                    break;
                default:
                    mask = 37;
                    break;
            }
            chars[index] ^= mask;
        }
        return new String(chars).intern();
    }

}
