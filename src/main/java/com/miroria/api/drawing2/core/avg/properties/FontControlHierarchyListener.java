/*
 * Closes a font control's family popup when the control's place in the component hierarchy changes
 * and it is no longer displayable, for example after its panel leaves a window. This keeps the
 * popup from outliving its owner. Every hierarchy event also writes a fixed message to standard
 * output.
 */
package com.miroria.api.drawing2.core.avg.properties;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

class FontControlHierarchyListener implements HierarchyListener {
    
    FontControlHierarchyListener(FontProp.FontControl control, FontProp prop) {
        this.control = control;
        this.prop = prop;
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e) {
        // Runs on every hierarchy event, whether or not the popup is then closed.
        System.out.println(logMessage);
        
        if(!AbstractProperty.disabled && !control.isDisplayable()) {
            control.hidePopup();
        }
    }

    // Decodes an XOR-obfuscated string constant.
    private static String decode(String s) {
        // Each character is XORed with the key for its index modulo 5, so index 6 gives 6 % 5 = 1
        // and key 94. The result is interned so equal constants share one instance.
        char[] chars = s.toCharArray();

        for(int i = 0; i < chars.length; i++) {
            int key;

            switch(i % 5) {
                case 0:
                    key = 111;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 82;
                    break;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
    
    final FontProp prop;
    final FontProp.FontControl control;
    
    private static final String logMessage
            = decode("");
    

}
