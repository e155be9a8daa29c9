/*
 * Opens a URL in the system's default browser through java.awt.Desktop. It reports both an
 * unsupported desktop and a malformed URL as IOException, so callers handle one checked exception
 * type.
 */
package com.miroria.api.utils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class BrowserLauncher {
    // Message constant, stored XOR-encoded
    private static final String ERROR_MESSAGE;

    static {
        ERROR_MESSAGE = decode("");
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The private constructor prevents instantiation; the class is used only through the static
     * openURL.
     */
    private BrowserLauncher() {}
    public static void openURL(String url) throws IOException {
        Desktop desktop = null;
        if (Desktop.isDesktopSupported()) {
            desktop = Desktop.getDesktop();
        }

        // A headless or unsupported environment leaves desktop null, which is reported with
        // ERROR_MESSAGE before any URI is parsed.
        if (desktop == null) throw new IOException(ERROR_MESSAGE);
        try {
            desktop.browse(new URI(url));
        } catch (URISyntaxException e ) {
            // Only the message of the URISyntaxException is kept; the original exception is not
            // attached as the cause.
            throw new IOException(e.getMessage());
        }
    }
}
