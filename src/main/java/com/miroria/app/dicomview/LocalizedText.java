/*
 * Wraps a resource key so that toString returns its localized text, first reloading the browser's
 * shared resource bundle when Lang reports that loading is needed. The lookup runs on every
 * toString call, so the text follows whichever bundle is current.
 */
package com.miroria.app.dicomview;

import com.miroria.api.utils.AResource;
import com.miroria.api.utils.Lang;
import com.miroria.app.dicomview.resource.Resource;

import java.util.ResourceBundle;

class LocalizedText {

    String key;
    final ImageBrowser browser;

    LocalizedText(ImageBrowser browser, String key) {
        this.browser = browser;
        this.key = key;
    }

    @Override
    public String toString() {
        AResource resource = this.browser.resource;
        if (Lang.resourceRequiresLoading(resource)) {
            this.browser.resource = (AResource) ResourceBundle.getBundle(Resource.class.getName());
        }

        return this.browser.resource.getString(this.key);
    }
}
