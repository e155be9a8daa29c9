package com.miroria.api.print.framework;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

public class TextCell implements TextPrintContainer {
    ArrayList<TextPrintComponent> components = new ArrayList<TextPrintComponent>();

    Iterator<TextPrintComponent> textComponentIterator() {
        return components.iterator();
    }

    public boolean print(Writer stream) throws IOException {
        PrintWriter out = new PrintWriter(stream);
        if (components.size() > 0) {
            Iterator<TextPrintComponent> iterator = components.iterator();
            while (iterator.hasNext()) {
                TextPrintComponent component = iterator.next();
                boolean b = component.print(out);
                if (b) {
                    if (iterator.hasNext())
                        out.println();

                }
            }
            return true;
        }
        return false;
    }

    /**
     * This method returns the size of this cell's contents.   If there are more than
     * one component in this cell, it returns the size of the largest component.
     */
    public int getCellContentSize() {
        int maxSize = 0;
        if (components.size() == 0)
            return 0;

        // If there is more than one component, pick the biggest one
        if (components.size() > 1) {
            Iterator i = components.iterator();
            while (i.hasNext()) {
                TextPrintComponent component = (TextPrintComponent) i.next();
                int size = component.toString().length();
                if (size > maxSize) maxSize = size;
            }
            return maxSize;
        } else {
            // only one component, just return its size;
            return components.get(0).toString().length();
        }
    }

    /**
     * Add a component to this cell. Each component prints on its own line.
     */
    public void add(TextPrintComponent component) {
        components.add(component);
    }

    public String toString() {
        StringWriter writer = new StringWriter();
        try {
            print(writer);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return writer.toString();
    }

}
