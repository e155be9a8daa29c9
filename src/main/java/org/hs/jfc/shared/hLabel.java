package org.hs.jfc.shared;

import com.miroria.api.utils.AResource;

import java.awt.Font;

import javax.swing.JLabel;

/** Grouping class to standardise creation of labels.
 *  This class also supports variation in font size. */
public class hLabel extends JLabel {

    public hLabel() {
        super();
    }

    public hLabel(String text) {
        super(text);
    }

    public hLabel(String text, int pointSize) {
        super(text);
        Font f = getFont();
        Font newFont = Font.decode(this.getFont().getName()+"-"+pointSize);
        setFont(newFont);
        if(AResource.verbose) hTextField.count++;
    }

    public hLabel(String s, boolean visible) {
        super(s);
        setVisible(visible);
    }
}
