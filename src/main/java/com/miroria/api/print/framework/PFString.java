package com.miroria.api.print.framework;

import java.text.AttributedCharacterIterator.Attribute;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * A one-line paragraph, mostly for headers and footers: its text is a template in which {0} stands for the page
 * number and {1} for the number of pages, filled in when the page is laid out.
 */
public class PFString extends PFParagraph {

    private String template;
    private Map<Attribute, Object> templateAttributes;

    public PFString() {
    }

    public PFString(String text) {
        this(text, new HashMap<Attribute, Object>());
    }

    public PFString(String text, Map<Attribute, Object> attributes) {
        template = text;
        templateAttributes = new HashMap<Attribute, Object>(attributes);
        setText(fill(1, 1), templateAttributes);
    }

    private String fill(int pageNo, int numPages) {
        if (template == null || template.indexOf('{') < 0)
            return template == null ? "" : template;
        try {
            return MessageFormat.format(template, Integer.valueOf(pageNo), Integer.valueOf(numPages));
        } catch (IllegalArgumentException e) {
            return template;
        }
    }

    /** Fills the page number and the page count into the text. */
    public void setPageNumbers(int pageNo, int numPages) {
        if (template != null)
            setText(fill(pageNo, numPages), templateAttributes);
    }

    void updatePage(int pageNo, int numPages) {
        setPageNumbers(pageNo, numPages);
    }
}
