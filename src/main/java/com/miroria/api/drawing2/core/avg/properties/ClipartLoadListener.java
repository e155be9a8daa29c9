/*
 * Callback for deferred XML loading. Once an object finishes loading it is cast to
 * ClipartProp.Clipart and added to the property, so any other object type throws
 * ClassCastException.
 */
package com.miroria.api.drawing2.core.avg.properties;

import com.miroria.api.drawing2.xml.IXMLSerializable;
import com.miroria.api.drawing2.xml.XMLDeferringLoader;

class ClipartLoadListener implements XMLDeferringLoader.Listener {
    
    ClipartLoadListener(ClipartProp prop) {
        this.prop = prop;
    }
    
    @Override
    public void afterDeferLoad(IXMLSerializable object) {
        prop.addClipart((ClipartProp.Clipart)object);
    }
    
    final ClipartProp prop;
}
