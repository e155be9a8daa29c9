/*
 * Collects text print components and prints them one after another into the same writer, with no
 * separators and skipping null entries; toString captures that output in a StringWriter.
 */
package com.miroria.api.print.framework;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

public class TextFrame implements TextPrintContainer {
    ArrayList<TextPrintComponent> components = new ArrayList<TextPrintComponent>();

    public boolean print(Writer stream) throws IOException {
        if (components.size() > 0) {
            for (TextPrintComponent c : components) {
                if (c != null)
                    c.print(stream);
            }
            // Returns true whenever the list is non-empty, even if every entry was null or wrote
            // nothing.
            return true;
        } else
            return false;
    }

    public void add(TextPrintComponent component) {
        components.add(component);
    }

    public String toString() {
        StringWriter writer = new StringWriter();
        try {
            print(writer);
        } catch (IOException ioe) {
            // An IOException raised by a component is printed, and whatever output was written up
            // to that point is still returned.
            ioe.printStackTrace();
        }
        return writer.toString();
    }
}
