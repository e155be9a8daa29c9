/*
 * Wraps one string as a text print component: print writes it and returns true, or writes nothing
 * and returns false when the string is null, and toString maps null to an empty string.
 */
package com.miroria.api.print.framework;

import java.io.IOException;
import java.io.Writer;

public class TextComponent implements TextPrintComponent {
    String text;

    public TextComponent(String text) {
        this.text = text;
    }

    public boolean print(Writer stream) throws IOException {
        if (text != null) {
            stream.write(text);
            // TextCell uses this result to decide whether to add a line break before the next
            // component.
            return true;
        } else
            return false;
    }

    public String toString() {
        if (text == null)
            return "";
        else
            return text;
    }
}
