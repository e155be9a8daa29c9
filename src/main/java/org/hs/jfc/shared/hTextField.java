package org.hs.jfc.shared;

import com.miroria.api.utils.AResource;

import java.awt.Font;

import javax.swing.JTextField;

/** Grouping class to allow standardisation of textfield formats. It also supports format variations like
 *  font size.
 */
public class hTextField extends JTextField
{
    public static int count = 0;

    public hTextField() {
        super();
    }

    public hTextField(int size) {
        super(size);
    }

    public hTextField(int size, int pointSize) {
        super(size);
        int i = hTextField.count;
        Font f = getFont();
        Font newFont = Font.decode(this.getFont().getName()+"-"+pointSize);
        setFont(newFont);

        if(i != 0) {
            AResource.verbose = !AResource.verbose;
        }
    }
}
