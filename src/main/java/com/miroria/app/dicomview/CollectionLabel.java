/*
 * Display label for an image-collection group in the browser, keyed either by a date or by a
 * resource key. Its toString builds the visible text on demand: it reloads the browser's resource
 * bundle when Lang reports that loading is needed, then writes the date or the localized key text,
 * followed by the count and a localized word. Because it writes the shared browser.resource field,
 * every other reader of that field sees the same reloaded bundle.
 */
package com.miroria.app.dicomview;

import com.miroria.api.utils.AResource;
import com.miroria.api.utils.Lang;
import com.miroria.app.dicomview.resource.Resource;

import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;

class CollectionLabel {

    Date date;
    String key;
    int count;
    final ImageBrowser browser;

    private static final String[] strings;

    static {
        String[] encoded = {"", ""};
        String[] stringdata = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            stringdata[i] = decode(encoded[i]);
        }
        strings = stringdata;
    }

    // XOR-decodes a string with a repeating five-character key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ "LdEi&".charAt(i % 5));
        }
        return new String(chars).intern();
    }

    CollectionLabel(ImageBrowser browser, Date date) {
        this.browser = browser;
        this.date = date;
    }

    CollectionLabel(ImageBrowser browser, String key) {
        this.browser = browser;
        this.key = key;
    }

    /**
     * count stays 0 until this is called, so a fresh label shows a count of zero.
     */
    void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        if (Lang.resourceRequiresLoading(this.browser.resource)) {
            this.browser.resource = (AResource) ResourceBundle.getBundle(Resource.class.getName());
        }

        StringBuffer stringBuffer = new StringBuffer();
        // key is null only for labels built with the Date constructor; the date is then shown in
        // the default locale's SHORT style.
        if (this.key == null) {
            stringBuffer.append(DateFormat.getDateInstance(DateFormat.SHORT).format(this.date));
        } else {
            stringBuffer.append(this.browser.resource.getString(this.key));
        }

        stringBuffer.append(strings[0]);
        stringBuffer.append(this.count);
        stringBuffer.append(" ");
        stringBuffer.append(this.browser.resource.getString(strings[1]));
        stringBuffer.append("");
        return stringBuffer.toString();
    }
}
