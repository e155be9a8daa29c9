package com.miroria.api.print.framework;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Collects the plain text output of a document: components are added to the innermost open container (cell, row,
 * frame), or to the spool itself when none is open.
 */
public class TextPrintSpool {

    private final ArrayList<TextPrintComponent> components = new ArrayList<TextPrintComponent>();
    private final ArrayList<TextPrintContainer> open = new ArrayList<TextPrintContainer>();

    /** Adds a component to the innermost open container. */
    public void add(TextPrintComponent component) {
        if (open.isEmpty())
            components.add(component);
        else
            open.get(open.size() - 1).add(component);
    }

    /** Adds a component; a container stays open for the components that follow until it is closed. */
    public void addTextPrintComponent(TextPrintComponent component) {
        add(component);
        if (component instanceof TextPrintContainer)
            open.add((TextPrintContainer) component);
    }

    /** Closes the innermost open container of the given class and those opened inside it. */
    public void close(Class<? extends TextPrintContainer> type) {
        for (int i = open.size() - 1; i >= 0; i--) {
            if (type.isInstance(open.get(i))) {
                while (open.size() > i)
                    open.remove(open.size() - 1);
                return;
            }
        }
    }

    /** Writes every component, each on its own line. */
    public void print(Writer out) throws IOException {
        for (TextPrintComponent c : components) {
            if (c != null && c.print(out))
                out.write(System.lineSeparator());
        }
        out.flush();
    }
}
