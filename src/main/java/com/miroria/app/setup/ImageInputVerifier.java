/*
 * Checks the value in an ImagePanel's portField whenever the panel's modeCombo is on its second
 * entry, and puts a message from SetupDialog's resources into the panel's messageLabel when that
 * value differs from a configured one. It never blocks focus transfer.
 */
package com.miroria.app.setup;

import com.miroria.api.setup.AProperties;

import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;

class ImageInputVerifier extends InputVerifier {
    private final ImagePanel owner;

    private static final String[] strings = {
            decode(""),
            decode(""),
    };

    // strings are stored XOR-obfuscated with a five-value key
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    ImageInputVerifier(ImagePanel owner) {
        this.owner = owner;
    }

    @Override
    public boolean verify(JComponent input) {
        try {
            if (owner.modeCombo.getSelectedIndex() == 1) {
                int port = 0;
                port = owner.portField.getLongValue().intValue();
                // The comparison value is read from AProperties on each call, with 4004 as the
                // fallback; for example, a typed 80 against that fallback sets the message.
                int securePort = AProperties.getInt(strings[0], 4004);
                if (port != securePort) {
                    owner.messageLabel.setText(SetupDialog.getResource().getString(strings[1]));
                }
            }
        } catch (ParseException ex) {
        }
        // Returns true in every case, including when the field does not parse, so the message is
        // only advisory and focus can always leave the component.
        return true;
    }
}
